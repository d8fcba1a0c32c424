package hopes.cic.xml;

/**
 * An element of a schedule group.
 */
public class ScheduleElementType {
    /**
     * Written by JAXB as a task element, since the package uses field access.
     */
    private TaskInstanceType task;

    public void setTask(TaskInstanceType task) {
        this.task = task;
    }
}
