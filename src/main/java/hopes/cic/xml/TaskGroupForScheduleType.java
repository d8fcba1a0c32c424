package hopes.cic.xml;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * The schedule of a task group in one mode: its metrics and one schedule group
 * per used processor.
 */
public class TaskGroupForScheduleType {
    private String modeName;
    private BigInteger initiationInterval;
    /**
     * A fraction as text: an initiation interval of 4 is written as 1/4 in the tests.
     */
    private String throughput;
    private BigInteger latency;
    /**
     * Returned live; the tests match the XML elements in the order the fields are declared.
     */
    private List<ScheduleGroupType> scheduleGroup = new ArrayList<>();

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public void setInitiationInterval(BigInteger initiationInterval) {
        this.initiationInterval = initiationInterval;
    }

    public void setThroughput(String throughput) {
        this.throughput = throughput;
    }

    public void setLatency(BigInteger latency) {
        this.latency = latency;
    }

    public List<ScheduleGroupType> getScheduleGroup() {
        return scheduleGroup;
    }
}
