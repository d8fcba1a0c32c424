/*
 * Simulates one processor's list schedule. It holds the nodes mapped to this processor, and each
 * time the scheduler asks it to act at a time step it fires the best ready node, but only while
 * the processor is idle, and records the resulting ScheduledNode. busyTime holds the end of the
 * last firing and blocks further firing until the clock reaches it. Nodes may be shared with other
 * processors, so a firing here changes readiness there. Once every node is finished,
 * fillMissingDependencies links the instances, and the recorded list yields timing figures and an
 * XML schedule group.
 */
package main;

import hopes.cic.xml.MappingProcessorIdType;
import hopes.cic.xml.ScheduleGroupType;
import hopes.cic.xml.ScheduleType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import main.scheduleElements.ScheduledProcessor;

public class ProcessorSchedule {
    private ScheduledProcessor processorInfo;
    /**
     * End time of the most recent firing. The processor counts as idle once the current time
     * reaches this value, so a node ending at 17 allows the next firing at time 17.
     */
    private int busyTime = 0;
    protected List<SchedulableNode> schedulableNodes = new ArrayList<>();
    protected List<ScheduledNode> schedule = new ArrayList<>();

    public ProcessorSchedule(ScheduledProcessor processorInfo) {
        this.processorInfo = processorInfo;
    }

    public ProcessorSchedule(String poolName, BigInteger id) {
        this(new ScheduledProcessor(poolName, id));
    }

    public ProcessorSchedule(MappingProcessorIdType mappingProcessorIdType) {
        this(mappingProcessorIdType.getPool(), mappingProcessorIdType.getLocalId());
    }

    public ScheduledProcessor getProcessorInfo() {
        return processorInfo;
    }

    public void addSchedulable(SchedulableNode schedulableNode) {
        schedulableNodes.add(schedulableNode);
    }

    public void updateScheduleAt(int currentTime) {
        if (this.busyTime > currentTime || finished()) return;
        SchedulableNode next = findSchedulable(currentTime);
        if (next != null) {
            schedule(next, currentTime);
        }
    }

    /**
     * The instance starts at currentTime, and its end becomes busyTime before fire runs, so the
     * node passes that same end time on to its successors.
     */
    protected void schedule(SchedulableNode next, int currentTime) {
        ScheduledNode scheduled = new ScheduledNode(next.getActor(), processorInfo, currentTime);
        busyTime = scheduled.getFixedEndTime();
        next.fire(busyTime, scheduled);
        schedule.add(scheduled);
    }

    public boolean finished() {
        return schedulableNodes.stream().allMatch(SchedulableNode::finished);
    }

    /**
     * Lower priority values win because findSchedulable takes the minimum. Subclasses may override
     * this to change the order.
     */
    protected int compareSchedulableNodes(SchedulableNode o1, SchedulableNode o2) {
        return Integer.compare(o1.getPriority(), o2.getPriority());
    }

    protected SchedulableNode findSchedulable(int time) {
        SchedulableNode next = schedulableNodes.stream().filter(SchedulableNode::isReady)
                .min(this::compareSchedulableNodes).orElse(null);

        if(next != null) {
            // Move the chosen node to the back so equal-priority nodes take turns
            schedulableNodes.remove(next);
            schedulableNodes.add(next);
        }

        return next;
    }

    public void updatePendingTokensAt(int time) {
        schedulableNodes.forEach(it -> it.updateTriggers(time));
    }

    public int getEndTime() {
        // Entries are appended in firing order, and each starts no earlier than the previous one
        // ends, so the last entry holds the latest end.
        if (schedule.isEmpty()) return 0;
        return schedule.get(schedule.size() -1).getFixedEndTime();
    }

    public int getStartTime() {
        if (schedule.isEmpty()) return 0;
        return schedule.get(0).getFixedStartTime();
    }

    /**
     * Span of this processor's busy window. For example, a first start of 5 and a last end of 40
     * give 35; the result is 0 when nothing ran.
     */
    public int getThroughput() {
        return getEndTime() - getStartTime();
    }

    public List<ScheduledNode> getSchedule() {
        return schedule;
    }

    public boolean isUsed() {
        return !schedule.isEmpty();
    }

    /**
     * The scheduler calls this after all nodes finish. Queues are finished first, so each
     * instance's sources are settled before they are linked back as destinations.
     */
    public void fillMissingDependencies() {
        this.schedulableNodes.forEach(SchedulableNode::fixAmbiguousConnections);
        this.schedule.forEach(ScheduledNode::updateSourceConnections);
    }

    public ScheduleGroupType toXMLElement() {
        ScheduleGroupType result = new ScheduleGroupType();

        result.setPoolName(processorInfo.getPoolName());
        result.setLocalId(processorInfo.getPoolId());
        result.setScheduleType(ScheduleType.STATIC);

        schedule.stream().map(ScheduledNode::toXMLElement).forEach(result.getScheduleElement()::add);

        return result;
    }

    public int busyUntil() {
        return busyTime;
    }

    @Override
    public String toString() {
        return "ProcessorSchedule: " + schedule;
    }

    /**
     * The scheduler uses this to order processors. A shared node counts on every processor it is
     * mapped to.
     */
    public long getReadyToRunCount() {
        return schedulableNodes.stream().filter(SchedulableNode::isReady).count();
    }
}
