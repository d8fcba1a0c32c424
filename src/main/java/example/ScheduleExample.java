/*
 * Builds a three-actor graph with a feedback channel, maps each actor to processors of a two-pool
 * architecture and runs the scheduler. It then prints, for each used processor, its firings with
 * their fixed start and end times and the processors of their sources, followed by throughput,
 * latency and the schedule as JAXB XML.
 */
package example;

import hopes.cic.xml.MappingProcessorIdType;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXB;

import main.ProcessorSchedule;
import main.Scheduler;
import main.ScheduledNode;

import model.app.Actor;
import model.app.Channel;
import model.architecture.GenericArch;
import model.architecture.Pool;

/**
 * Schedules a small SDF graph on two pools and prints the schedule.
 * Source (fires twice, on both cpus) -> Filter (consumes two tokens, on the dsp)
 * -> Sink (on cpu 0), and Sink -> Filter as a feedback channel with one initial token.
 */
public class ScheduleExample {

    public static void main(String[] args) {
        Actor source = new Actor("Source", 2, 0, 0);
        Actor filter = new Actor("Filter", 1, 1, 0);
        Actor sink = new Actor("Sink", 1, 2, 0);
        // Every actor gets cpu and dsp times (nominal, lower bound, upper bound) even though each
        // is mapped to only one pool.
        for (Actor actor : Arrays.asList(source, filter, sink)) {
            actor.setExecTime("cpu", 4, 3, 5);
            actor.setExecTime("dsp", 2, 2, 3);
        }
        // The arguments after the actors are the consumer's per-firing rate and the initial
        // tokens, so Filter takes two tokens each time it fires.
        new Channel(source, filter, 2, 0);
        new Channel(filter, sink, 1, 0);
        new Channel(sink, filter, 1, 1);

        map(source, "cpu", 0);
        map(source, "cpu", 1);
        map(filter, "dsp", 0);
        map(sink, "cpu", 0);

        // Processors get global indices pool by pool: cpu 0 and 1 become 0 and 1, and dsp 0
        // becomes 2.
        GenericArch arch = new GenericArch(Arrays.asList(new Pool("cpu", 2), new Pool("dsp", 1)));
        Scheduler scheduler = new Scheduler(Arrays.asList(source, filter, sink), arch);
        scheduler.makeSchedule();

        for (int index : scheduler.getIndicesOfUsedProcessors()) {
            ProcessorSchedule processor = scheduler.getSchedule().get(index);
            System.out.println(processor.getProcessorInfo().getPoolName() + " " + processor.getProcessorInfo().getPoolId() + ":");
            for (ScheduledNode node : processor.getSchedule()) {
                List<String> sources = node.getSrcNodes().stream()
                        .map(it -> it.getName() + "@" + it.getScheduledProcessor().getPoolName() + it.getScheduledProcessor().getPoolId()).collect(Collectors.toList());
                System.out.println("  " + node.getName() + " " + node.getFixedStartTime() + "-" + node.getFixedEndTime()
                        + " sources " + sources);
            }
        }
        System.out.println("throughput " + scheduler.getThroughput() + ", latency " + scheduler.getLatency());

        JAXB.marshal(scheduler.getSaveableSchedule(), System.out);
    }

    /**
     * Appends to the actor's list, so mapping Source twice leaves two entries in call order.
     */
    private static void map(Actor actor, String pool, int localId) {
        MappingProcessorIdType processor = new MappingProcessorIdType();
        processor.setPool(pool);
        processor.setLocalId(BigInteger.valueOf(localId));
        actor.getMappedProcessors().add(processor);
    }
}
