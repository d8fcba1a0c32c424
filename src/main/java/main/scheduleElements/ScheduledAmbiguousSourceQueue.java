/*
 * A source queue that defers choosing concrete sources. An assignment with a non-empty head batch
 * only counts that batch as used and records the node. Later, finish pools every queued source and
 * hands them out, earliest-starting node first, preferring sources on the node's own processor.
 * addAll also indexes incoming sources by their scheduled processor.
 */
package main.scheduleElements;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import main.ScheduledNode;

public class ScheduledAmbiguousSourceQueue extends ScheduledSourceQueue {
    private LinkedList<ScheduledNode> pendingSources = new LinkedList<>();

    private Map<ScheduledProcessor, LinkedList<ScheduledNode>> processorBasedSourceQueue = new HashMap<>();

    private int used = 0;

    @Override
    public boolean hasSourcesAvailable() {
        // Batches are not popped when assigned here, so availability compares the queue length
        // with the number already promised.
        return size() > used;
    }

    @Override
    public void assignSources(ScheduledNode node) {
        // An empty head batch is discarded, and the node gets no pending entry.
        if (peek().isEmpty()) {
            pop();
        } else {
            used++;
            pendingSources.add(node);
        }
    }

    @Override
    public boolean addAll(Collection<? extends List<ScheduledNode>> sources) {
        // create mapping for fast access.
        sources.forEach(
                it -> it.forEach(
                        it2 -> processorBasedSourceQueue.computeIfAbsent(
                                it2.getScheduledProcessor(),
                                k -> new LinkedList<>()).add(it2)));
        return super.addAll(sources);
    }

    @Override
    public void finish() {
        // fill the Ambiguous sources with left over sources
        if (!pendingSources.isEmpty()) {
            fillAmbiguousSources();
            // finish is called once per processor the node is mapped to
            pendingSources.clear();
        }
    }

    private void fillAmbiguousSources() {
        LinkedList<ScheduledNode> sourceNodes = new LinkedList<>();
        // Every pending node takes as many sources as the first batch holds.
        int count = this.get(0).size();
        this.forEach(it -> {
            sourceNodes.addAll(it);
        });

        fillSourceInOrder(sourceNodes, count);
    }

    private void fillSourceInOrder(LinkedList<ScheduledNode> available, int requiredCount) {
        Collections.sort(pendingSources, ScheduledAmbiguousSourceQueue::scheduledNodeComparatorByStartTime);

        for (ScheduledNode scheduled : pendingSources) {
            fillSourcesInOrderWithPriorityOnProcessor(scheduled, requiredCount, available);
        }

    }

    private void fillSourcesInOrderWithPriorityOnProcessor(ScheduledNode node, int required,
            LinkedList<ScheduledNode> available) {
        for (; required > 0; required--) {
            ScheduledNode targetSrcNode = available.getFirst();
            for (final ScheduledNode sourceNode : available) {
                // Among sources that share the first candidate's end time, the last one on the
                // node's processor wins; otherwise the first candidate is kept. For example, with
                // available A(end 5, P1), B(end 5, P2), C(end 7, P2), a node on P2 needing two
                // takes B, then A.
                if (sourceNode.getFixedEndTime() == targetSrcNode.getFixedEndTime()
                        && sourceNode.sameProcessorAs(node)) {
                    targetSrcNode = sourceNode;
                }
            }
            node.getSrcNodes().add(targetSrcNode);
            available.remove(targetSrcNode);
        }
    }

    public static int scheduledNodeComparatorByStartTime(ScheduledNode n1, ScheduledNode n2) {
        return Integer.compare(n1.getFixedStartTime(), n2.getFixedStartTime());
    }
}
