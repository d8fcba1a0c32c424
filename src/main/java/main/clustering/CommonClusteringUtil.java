/*
 * Prunes dependency edges between scheduled nodes so that each node keeps only its closest link in
 * time to each other processor. minimizeDependencies walks every processor's schedule. For each
 * node it first trims the destinations to the earliest-starting one per processor, then trims the
 * sources to the latest-starting one per processor, and finally drops the links to nodes on its
 * own processor. When trimming cuts an edge, the node is also removed from the list at the other
 * end.
 */
package main.clustering;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

import main.ProcessorSchedule;
import main.ScheduledNode;
import main.Scheduler;
import main.scheduleElements.ScheduledProcessor;

public class CommonClusteringUtil {

    public static void minimizeDependencies(Scheduler scheduler) {
        for (ProcessorSchedule processorSchedule : scheduler.getSchedule().values()) {
            processorSchedule.getSchedule().forEach(node -> {
                updateDstNodes(node);
                updateSrcNodes(node);
                removeSameProcessorDependencies(node);
            });
        }
    }

    private static List<ScheduledNode> findMinimalSrcNodes(ScheduledNode scheduledNode) {
        return findMinimalConnections(scheduledNode.getSrcNodes(), CommonClusteringUtil::later);
    }

    private static List<ScheduledNode> findMinimalDstNodes(ScheduledNode scheduledNode) {
        return findMinimalConnections(scheduledNode.getDstNodes(), CommonClusteringUtil::earlier);
    }

    /**
     * Keeps one node per processor: the first one seen, replaced whenever condition(candidate
     * start, kept start) holds. The test is strict, so on a tie the node listed earlier stays.
     * Example with later: sources on P1 starting at 5 and then 10 leave only the one at 10. An
     * empty input gives an empty list, and the result comes out in HashMap order, not input order.
     */
    private static List<ScheduledNode> findMinimalConnections(List<ScheduledNode> connectedNodes,
            BiPredicate<Integer, Integer> condition) {
        Map<ScheduledProcessor, ScheduledNode> state = new HashMap<>();
        for (ScheduledNode node : connectedNodes) {
            ScheduledProcessor processor = node.getScheduledProcessor();
            if (!state.containsKey(processor)) {
                state.put(processor, node);
                continue;
            }
            if (condition.test(node.getFixedStartTime(), state.get(processor).getFixedStartTime())) {
                state.put(processor, node);
            }
        }
        return state.values().stream().collect(Collectors.toList());
    }

    // startTime1 occurs later than startTime2 ?
    private static boolean later(int startTime1, int startTime2) {
        return startTime1 > startTime2;
    }

    // startTime1 occurs earlier than startTime2 ?
    private static boolean earlier(int startTime1, int startTime2) {
        return startTime1 < startTime2;
    }

    private static void updateDstNodes(ScheduledNode scheduledNode) {
        updateDstNodes(scheduledNode, findMinimalDstNodes(scheduledNode));
    }

    /**
     * Each dropped destination loses this node from its source list before the new list replaces
     * the old one. Destinations that are kept are left untouched.
     */
    private static void updateDstNodes(ScheduledNode scheduledNode, List<ScheduledNode> newDstNodes) {
        scheduledNode.getDstNodes().stream()
                .filter(it -> !newDstNodes.contains(it))
                .forEach(it -> it.getSrcNodes().remove(scheduledNode));
        scheduledNode.setDstNodes(newDstNodes);
    }

    private static void updateSrcNodes(ScheduledNode scheduledNode) {
        List<ScheduledNode> newSrcNodes = findMinimalSrcNodes(scheduledNode);
        scheduledNode.getSrcNodes().stream()
                .filter(it -> !newSrcNodes.contains(it))
                .forEach(it -> it.getDstNodes().remove(scheduledNode));
        scheduledNode.setSrcNodes(newSrcNodes);
    }

    public static void removeSameProcessorDependencies(ScheduledNode scheduledNode) {
        scheduledNode.getSrcNodes().removeAll(findSameMappingDependency(scheduledNode, scheduledNode.getSrcNodes()));
        scheduledNode.getDstNodes().removeAll(findSameMappingDependency(scheduledNode, scheduledNode.getDstNodes()));
    }

    private static List<ScheduledNode> findSameMappingDependency(ScheduledNode scheduledNode, List<ScheduledNode> dependencies) {
        return dependencies.stream()
                .filter(scheduledNode::sameProcessorAs)
                .collect(Collectors.toList());
    }
}
