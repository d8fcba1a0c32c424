package main.scheduleElements;

import java.util.LinkedList;
import java.util.List;

import main.ScheduledNode;

/**
 * Stores the specific Sources for this queue. Each {@link ScheduledNode} can
 * add a value to this queue to schedule which tokens are positioned in which
 * order.
 * [
 * [N1, N2],
 * [N1, N2]
 * ],
 * Here this example shows a situation where the node receives two times two
 * tokens in total of 4. The node can create a Period Task or an External
 * Latency Task
 * by taking two first two tokens/ sources.
 */
public class ScheduledSourceQueue extends LinkedList<List<ScheduledNode>> {
    private boolean nonFeedback = true;

    public boolean hasSourcesAvailable() {
        return !this.isEmpty();
    }

    /**
     * Assigns the scheduled sources to the scheduled Node.
     * 
     * @param n - the node to then execute these sources.
     */
    public void assignSources(ScheduledNode n) {
        // Takes the oldest group. Throws NoSuchElementException if the queue is empty.
        n.getSrcNodes().addAll(this.pop());
    }

    public void finish() {
        // Leftover groups are an error only without feedback. After setHasFeedback they may
        // remain.
        if(nonFeedback) {
            if (!this.isEmpty()) {
                throw new IllegalStateException("Something went wrong! There are sources that have not been assigned!");
            }
        }
    }

    public void setHasFeedback() {
        nonFeedback = false;
    }
}
