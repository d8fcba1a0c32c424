package hopes.cic.xml;

/**
 * How a schedule group runs.
 */
public enum ScheduleType {
    /**
     * Written as the text STATIC in the scheduleType element.
     */
    STATIC
}
