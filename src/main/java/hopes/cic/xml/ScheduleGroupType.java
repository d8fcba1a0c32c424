/*
 * Bean for one processor's group in the saved schedule. Callers fill its fields through setters
 * and append elements to the list that getScheduleElement returns, which is the field itself.
 */
package hopes.cic.xml;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * The schedule of one processor.
 */
public class ScheduleGroupType {
    private String name;
    private String poolName;
    private BigInteger localId;
    private ScheduleType scheduleType;
    /**
     * Created empty, so appending works without a setter.
     */
    private List<ScheduleElementType> scheduleElement = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    public void setLocalId(BigInteger localId) {
        this.localId = localId;
    }

    public void setScheduleType(ScheduleType scheduleType) {
        this.scheduleType = scheduleType;
    }

    public List<ScheduleElementType> getScheduleElement() {
        return scheduleElement;
    }
}
