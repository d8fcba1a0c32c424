/*
 * Bean for one firing in a saved schedule, with its times held as BigInteger. Only setters exist,
 * so its values are read back through JAXB field access.
 */
package hopes.cic.xml;

import java.math.BigInteger;

/**
 * One firing of a task in a schedule.
 */
public class TaskInstanceType {
    private String name;
    private BigInteger repetition;
    private BigInteger startTime;
    private BigInteger endTime;

    public void setName(String name) {
        this.name = name;
    }

    public void setRepetition(BigInteger repetition) {
        this.repetition = repetition;
    }

    public void setStartTime(BigInteger startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(BigInteger endTime) {
        this.endTime = endTime;
    }
}
