/*
 * Represents one fired instance of an actor. It holds the fixed start and end times chosen by the
 * list scheduler, plus min/max intervals for start, end and execution time that are propagated
 * along source links. Source, destination and reachable lists connect instances into a graph, and
 * updateSourceConnections fills destinations from sources. fillStartEndRange derives the bounds
 * from the sources' end bounds, so sources must be filled before their destinations. Instances can
 * be exported as XML task instances, and they can be cloned with fresh bounds but without links.
 */
package main;

import hopes.cic.xml.ScheduleElementType;
import hopes.cic.xml.TaskInstanceType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import main.scheduleElements.ScheduledProcessor;
import main.timeBoundInfo.TimeBoundInfo;
import main.timeBoundInfo.TimeInterval;

import model.app.Actor;

public class ScheduledNode implements Cloneable {
    private final String taskName;
    /**
     * The bound-info constructor leaves this null, so nodes made that way, including clones, have
     * no processor.
     */
    private ScheduledProcessor scheduledProcessor;

    private int startTime;
    private int endTime;

    private BigInteger cont_time = BigInteger.ZERO;
    private BigInteger libproc_time = BigInteger.ZERO;

    private TimeInterval startTimeBound;
    private TimeInterval endTimeBound;
    private TimeInterval execTimeBound;

    private List<ScheduledNode> srcNodes = new ArrayList<>();
    private List<ScheduledNode> dstNodes = new ArrayList<>();
    private List<ScheduledNode> reachableNodes = new ArrayList<>();

    public ScheduledNode(String taskName, int startTime, int endTime, TimeBoundInfo boundInfo) {
        this.taskName = taskName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startTimeBound = boundInfo.startTimeBound;
        this.endTimeBound = boundInfo.endTimeBound;
        this.execTimeBound = boundInfo.execTimeBound;
    }

    public ScheduledNode(Actor actor, ScheduledProcessor scheduledProcessor, int startTime) {
        this.taskName = actor.getActorName();
        this.scheduledProcessor = scheduledProcessor;
        this.startTime = startTime;
        // Example: a start of 10, an exec time of 5 on this pool and a comm time of 2 give an end
        // of 17. The fixed exec time therefore includes communication.
        this.endTime = startTime + actor.getExecTime(scheduledProcessor.getPoolName()).intValue() + actor.getCommTime();

        this.execTimeBound = new TimeInterval(actor.getMinExecTime(scheduledProcessor.getPoolName()),
                actor.getMaxExecTime(scheduledProcessor.getPoolName()));
        // Start and end bounds begin empty and are set later by fillStartEndRange.
        this.startTimeBound = new TimeInterval();
        this.endTimeBound = new TimeInterval();
    }

    public ScheduledProcessor getScheduledProcessor() {
        return scheduledProcessor;
    }

    public List<ScheduledNode> getReachableNodes() {
        return reachableNodes;
    }

    public void setReachableNodes(List<ScheduledNode> reachableNodes) {
        this.reachableNodes = reachableNodes;
    }

    public int getFixedExecTime() {
        return this.endTime - this.startTime;
    }

    public int getMaxExecTime() {
        return execTimeBound.getMax();
    }

    public int getMinExecTime() {
        return execTimeBound.getMin();
    }

    public TimeInterval getStartTimeBound() {
        return this.startTimeBound;
    }

    public TimeInterval getEndTimeBound() {
        return this.endTimeBound;
    }

    public int getFixedStartTime() {
        return this.startTime;
    }

    public int getFixedEndTime() {
        return this.endTime;
    }

    public BigInteger get_cont_time() {
        return this.cont_time;
    }

    public BigInteger get_libproc_time() {
        return this.libproc_time;
    }

    @Override
    public String toString() {
        return getName();
    }

    public List<ScheduledNode> getSrcNodes() {
        return srcNodes;
    }

    public void setSrcNodes(List<ScheduledNode> srcNodes) {
        this.srcNodes = srcNodes;
    }

    public List<ScheduledNode> getDstNodes() {
        return dstNodes;
    }

    public void setDstNodes(List<ScheduledNode> dstNodes) {
        this.dstNodes = dstNodes;
    }

    public String getName() {
        return taskName;
    }

    public boolean sameProcessorAs(ScheduledNode scheduledNode) {
        // The argument's processor is the receiver of equals, so it must not be null.
        return scheduledNode.getScheduledProcessor().equals(this.scheduledProcessor);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The bounds are cloned so the copy can be shifted without moving this node's intervals.
        TimeBoundInfo boundInfo = new TimeBoundInfo();
        boundInfo.startTimeBound = this.startTimeBound.clone();
        boundInfo.endTimeBound = this.endTimeBound.clone();
        boundInfo.execTimeBound = this.execTimeBound.clone();

        ScheduledNode cloneNode = new ScheduledNode(this.taskName, this.startTime, this.endTime, boundInfo);
        // The copy keeps the name and fixed times but drops all links. Callers must set the lists
        // before calling fillStartEndRange or updateSourceConnections, which iterate them.
        cloneNode.setSrcNodes(null);
        cloneNode.setDstNodes(null);
        cloneNode.setReachableNodes(null);

        return cloneNode;
    }

    /**
     * Example: source end bounds [3,5] and [4,9] give a start range of [4,9]; with exec [2,3] the
     * end becomes [6,12].
     */
    public void fillStartEndRange() {
        initializeStartRange();

        this.endTimeBound.setMin(this.startTimeBound.getMin() + this.execTimeBound.getMin());
        this.endTimeBound.setMax(this.startTimeBound.getMax() + this.execTimeBound.getMax());
    }

    private void initializeStartRange() {
        // With no sources, both ends of the start range fall back to 0.
        this.startTimeBound.setMin(this.srcNodes.stream().mapToInt(it -> it.endTimeBound.getMin()).max().orElse(0));
        this.startTimeBound.setMax(this.srcNodes.stream().mapToInt(it -> it.endTimeBound.getMax()).max().orElse(0));
    }

    /**
     * Only the start and end bounds move; the execution interval and the fixed times stay
     * unchanged.
     */
    public void shift(int offset) {
        this.startTimeBound.shift(offset);
        this.endTimeBound.shift(offset);
    }

    /**
     * Adds another node's execution interval to this one, e.g. [2,3] plus [1,4] gives [3,7].
     */
    public void addExecTimeBound(ScheduledNode node) {
        this.execTimeBound.setMax(this.execTimeBound.getMax() + node.execTimeBound.getMax());
        this.execTimeBound.setMin(this.execTimeBound.getMin() + node.execTimeBound.getMin());
    }

    /**
     * Appends this node to each source's destination list, so calling it twice duplicates the
     * link.
     */
    public void updateSourceConnections() {
        this.srcNodes.forEach(source -> source.dstNodes.add(this));
    }

    public ScheduleElementType toXMLElement() {
        TaskInstanceType taskInstance = new TaskInstanceType();
        taskInstance.setName(getName());
        // Each exported element is one firing, so repetition is always 1.
        taskInstance.setRepetition(BigInteger.ONE);
        taskInstance.setStartTime(BigInteger.valueOf(getFixedStartTime()));
        taskInstance.setEndTime(BigInteger.valueOf(getFixedEndTime()));

        ScheduleElementType se = new ScheduleElementType();
        se.setTask(taskInstance);

        return se;
    }
}
