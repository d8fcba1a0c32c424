/*
 * Simplifies the dependency graph of a finished schedule. It first chains each processor's nodes
 * in schedule order by adding the previous node as a source. It then visits all nodes in ascending
 * fixed start time, filling each node's start/end range and dropping sources made redundant by
 * another source that finishes later. Last, it removes same-processor links through
 * CommonClusteringUtil. The one-argument entry uses an expected delay of zero for every scheduled
 * processor.
 */
package main.clustering;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.stream.Collectors;

import main.ProcessorSchedule;
import main.ScheduledNode;
import main.Scheduler;
import main.scheduleElements.ScheduledProcessor;

public class LiberalClusteringUtil {

    public static void minimizeDependencies(Scheduler scheduler) {
        List<ScheduledProcessor> mappings = scheduler.getSchedule().values().stream()
                .map(ProcessorSchedule::getProcessorInfo).collect(Collectors.toList());
        minimizeDependencies(scheduler, Maps.toMap(mappings, key -> 0));
    }

    public static void minimizeDependencies(Scheduler scheduler, Map<ScheduledProcessor, Integer> expectedDelays) {
        addSameProcessorDependencies(scheduler);
        removeRedundantDependencies(scheduler, expectedDelays);
    }

    private static void addSameProcessorDependencies(Scheduler scheduler) {
        scheduler.getSchedule().values().forEach(LiberalClusteringUtil::addSameProcessorDependencies);
    }

    private static void addSameProcessorDependencies(ProcessorSchedule processor) {
        ScheduledNode previous = null;
        for (ScheduledNode scheduled : processor.getSchedule()) {
            if (previous != null && !scheduled.getSrcNodes().contains(previous)) {
                scheduled.getSrcNodes().add(previous);
            }
            previous = scheduled;
        }
    }

    private static void removeRedundantDependencies(Scheduler scheduler, Map<ScheduledProcessor, Integer> expectedDelays) {
        Queue<ScheduledNode> scheduledQueue = new PriorityQueue<>(TimeBoundUtil::compareScheduledTime);
        scheduler.getSchedule().values().stream()
                .map(ProcessorSchedule::getSchedule).forEach(scheduledQueue::addAll);
        ScheduledNode scheduled;
        // Nodes leave the queue in ascending fixed start time, so a node is handled only after the
        // nodes that start earlier. The chain links added above are present when fillStartEndRange
        // runs and are removed just after it.
        while ((scheduled = scheduledQueue.poll()) != null) {
            scheduled.fillStartEndRange();
            removeRedundantDependencies(scheduled, expectedDelays);
            CommonClusteringUtil.removeSameProcessorDependencies(scheduled);
        }
    }

    private static void removeRedundantDependencies(ScheduledNode scheduled, Map<ScheduledProcessor, Integer> expectedDelays) {
        // Loops over a copy because sources are removed from the live list inside the loop. Later
        // checks see the shortened list, so a source already dropped no longer counts as a
        // witness.
        List<ScheduledNode> allSources = new ArrayList<>(scheduled.getSrcNodes());
        for (ScheduledNode source : allSources) {
            Integer expectedDelay = expectedDelays.get(source.getScheduledProcessor());
            if (isRedundantDependency(source, scheduled, expectedDelay)) {
                scheduled.getSrcNodes().remove(source);
                source.getDstNodes().remove(scheduled);
            }
        }
    }

    /**
     * Example: a source with end max 10 and delay 2, next to another source with end min 15, gives
     * 12 <= 15, so the first source is redundant. A processor absent from the map yields null, and
     * the edge is kept.
     */
    private static boolean isRedundantDependency(ScheduledNode source, ScheduledNode destination, Integer expectedDelay) {
        if (expectedDelay == null) {
            return false;
        }
        return destination.getSrcNodes().stream().filter(it -> !it.equals(source) && !it.equals(destination))
                .anyMatch(it -> source.getEndTimeBound().getMax() + expectedDelay <= it.getEndTimeBound().getMin());
    }
}
