/*
 * Builds a static list schedule of actors onto the processors of an architecture and reports its
 * timing. Processors are keyed by a global index, the pool's offset plus the local id, and each
 * gets a ProcessorSchedule holding the SchedulableNodes of the actors mapped to it. makeSchedule
 * advances a shared clock. At each step it releases due tokens, lets processors with ready work
 * fire in order of fewest ready nodes, then jumps the clock to the next time a processor becomes
 * free. The per-processor results then give throughput, latency and an XML schedule.
 */
package main;

import hopes.cic.xml.MappingProcessorIdType;
import hopes.cic.xml.TaskGroupForScheduleType;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import model.app.Actor;
import model.architecture.GenericArch;
import model.architecture.Pool;

public class Scheduler {
    private Map<Integer, ProcessorSchedule> scheduling = new HashMap<>();
    private GenericArch arch;

    public Scheduler(List<Actor> actors, GenericArch arch) {
        this.arch = arch;

        initializeScheduling(arch);
        createAndPopulateSchedulableNodes(actors);
    }

    /**
     * Uses the given map as it is and creates no schedulable nodes, so the supplied processor
     * schedules must already hold their nodes.
     */
    public Scheduler(Map<Integer, ProcessorSchedule> preinitialized, GenericArch arch) {
        this.scheduling = preinitialized;
        this.arch = arch;
    }

    private void initializeScheduling(GenericArch arch) {
        scheduling = new HashMap<>();
        arch.getPools().forEach(this::initializeSchedulingForPool);
    }

    private void initializeSchedulingForPool(Pool pool) {
        for (int localId = 0; localId < pool.getPoolSize(); localId++) {
            ProcessorSchedule poolProcSchedule = createProcessorSchedule(pool, localId);
            scheduling.put(findLocalIndexByNameAndId(pool.getName(), localId), poolProcSchedule);
        }
    }

    /**
     * This is the only place processor schedules are created, and it is overridable so a subclass
     * can supply its own schedule type.
     */
    protected ProcessorSchedule createProcessorSchedule(Pool pool, int id) {
        return new ProcessorSchedule(pool.getName(), BigInteger.valueOf(id));
    }

    public void makeSchedule() {
        AtomicInteger time = new AtomicInteger(0);

        // The filter calls updatePendingTokensAt on every processor, not only on those it keeps,
        // so each processor's tokens are released at this time before readiness is counted.
        while (!scheduling.values().stream().allMatch(ProcessorSchedule::finished)) {
            List<ProcessorSchedule> procSchedulesWithSchedulableTasks = scheduling.values().stream().filter(it -> {
                it.updatePendingTokensAt(time.get());
                return it.getReadyToRunCount() > 0;
            }).collect(Collectors.toList());
            updateSchedule(procSchedulesWithSchedulableTasks, time);
        }

        scheduling.values().forEach(ProcessorSchedule::fillMissingDependencies);
    }

    private void updateSchedule(List<ProcessorSchedule> procSchedules, AtomicInteger time) {
        ProcessorSchedule processor;
        // Ready counts are recomputed on each pick, because a node shared by several processors is
        // no longer ready on the others once one of them fires it. Processors with the fewest
        // choices go first, and each processor acts at most once per step.
        while ((processor = getProcessorWithLeastTasksCurrentlySchedulable(procSchedules)) != null) {
            processor.updateScheduleAt(time.get());
            procSchedules.remove(processor);
        }
        incrementScheduleTime(time);
    }

    private ProcessorSchedule getProcessorWithLeastTasksCurrentlySchedulable(List<ProcessorSchedule> procSchedules) {
        return procSchedules.stream().min(this::compareProcessorSchedules).orElse(null);
    }

    private int compareProcessorSchedules(ProcessorSchedule procSched1, ProcessorSchedule procSched2) {
        return Long.compare(procSched1.getReadyToRunCount(), procSched2.getReadyToRunCount());
    }

    private void incrementScheduleTime(AtomicInteger time) {
        // Example: at time 10 with busy-until values of 10, 17 and 25, the clock jumps to 17; if
        // none is later than 10, it moves to 11.
        int nextViableTime = scheduling.values().stream().mapToInt(ProcessorSchedule::busyUntil).filter(it -> it > time.get())
                .min().orElse(time.get() + 1);
        time.set(nextViableTime);
    }

    private void createAndPopulateSchedulableNodes(List<Actor> actors) {
        Map<Actor, SchedulableNode> schedulableNodes = new HashMap<>();

        //Reset the scheduling
        initializeScheduling(arch);

        for (Actor actor : actors) {
            SchedulableNode schedulableNode = new SchedulableNode(actor);
            actor.getMappedProcessors().forEach(processor ->
                    scheduling.get(findLocalIndexByMappingType(processor)).addSchedulable(schedulableNode));

            // This is set before populateEdgeInfo runs below, because edge building reads the flag
            // on both ends.
            schedulableNode.setMultiMappedNode(actor.getMappedProcessors().size() > 1);

            schedulableNodes.put(actor, schedulableNode);
        }

        // Edges are built only after every actor has a node, because they look up both endpoints
        // in the map.
        schedulableNodes.values().forEach(node -> node.populateEdgeInfo(schedulableNodes));
    }

    public Map<Integer, ProcessorSchedule> getSchedule() {
        return scheduling;
    }

    /**
     * Largest busy span of any processor, which is also used as the initiation interval.
     */
    public int getThroughput() {
        return scheduling.values().stream().mapToInt(ProcessorSchedule::getThroughput).max().orElse(0);
    }

    public int getLatency() {
        return scheduling.values().stream().mapToInt(proc -> proc.getEndTime()).max().orElse(0);
    }

    public int getNrOfProcessors() {
        return scheduling.size();
    }

    public int getNrOfUsedProcessors() {
        return (int) scheduling.values().stream().filter(it -> it.isUsed()).count();
    }

    public List<Integer> getIndicesOfUsedProcessors() {
        return scheduling.keySet().stream().filter(it -> scheduling.get(it).isUsed()).collect(Collectors.toList());
    }

    public GenericArch getArch() {
        return arch;
    }

    protected int findLocalIndexByMappingType(MappingProcessorIdType processor) {
        String poolName = processor.getPool();
        int localId = processor.getLocalId().intValue();

        return findLocalIndexByNameAndId(poolName, localId);
    }

    protected int findLocalIndexByNameAndId(String poolName, int localId) {
        Pool pool = arch.getPoolByName(poolName);
        // Example: a pool at offset 4 with local id 2 maps to index 6.
        return arch.getPoolOffset(pool) + localId;
    }

    public TaskGroupForScheduleType getSaveableSchedule() {
        TaskGroupForScheduleType taskGroupSchedule = new TaskGroupForScheduleType();

        taskGroupSchedule.setModeName("Default");
        taskGroupSchedule.setInitiationInterval(BigInteger.valueOf(getThroughput()));
        taskGroupSchedule.setThroughput("1/" + getThroughput());
        taskGroupSchedule.setLatency(BigInteger.valueOf(getLatency()));

        AtomicInteger indexer = new AtomicInteger(0);
        // Unused processors are skipped, and groups are named sg0, sg1 and so on in the map's
        // iteration order.
        scheduling.values().stream().filter(ProcessorSchedule::isUsed).map(ProcessorSchedule::toXMLElement).forEach(it -> {
            it.setName("sg" + indexer.getAndIncrement());
            taskGroupSchedule.getScheduleGroup().add(it);
        });

        return taskGroupSchedule;
    }

    public long getScheduleLength() {
        // Only processors that ran something contribute to the earliest start and the latest end.
        long minOffset = Long.MAX_VALUE;
        long maxOffset = 0;

        for (ProcessorSchedule schedule : scheduling.values()) {
            if (schedule.getSchedule().size() == 0) continue;
            minOffset = Math.min(minOffset, schedule.getSchedule().get(0).getFixedStartTime());
            maxOffset = Math.max(maxOffset, schedule.getSchedule().get(schedule.getSchedule().size() - 1).getFixedEndTime());
        }

        return maxOffset - minOffset;
    }
}
