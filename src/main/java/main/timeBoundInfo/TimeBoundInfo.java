package main.timeBoundInfo;

/**
 * Keeps Information related to the time bounds.
 */
public class TimeBoundInfo {

    /**
     * The Start Time lower and upper bound.
     */
    public TimeInterval startTimeBound;
    /**
     * The End Time lower and upper bound.
     */
    public TimeInterval endTimeBound;
    /**
     * The Execution Time lower and upper bound.
     */
    public TimeInterval execTimeBound;
}
