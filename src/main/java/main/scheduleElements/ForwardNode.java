/*
 * Collects tokens fired by a source node on one edge and releases them to the destination in
 * batches. Each passForward call enqueues the firing node several times. Once the buffer holds
 * enough entries, it is cut into groups, and the groups go to the destination as one PendingToken
 * stamped with the firing's end time. Edges count as equal when their end nodes' actors match.
 */
package main.scheduleElements;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import main.SchedulableNode;
import main.ScheduledNode;

public class ForwardNode {
    private final SchedulableNode source, destination;
    private int required;
    private LinkedList<ScheduledNode> state = new LinkedList<>();
    private int passedForward;

    public ForwardNode(SchedulableNode source, SchedulableNode destination, int required, int passedForward) {
        this.source = source;
        this.destination = destination;
        this.required = required;
        this.passedForward = passedForward;
        // Dividing both counts by their GCD keeps their ratio, so required 4 and passedForward 6
        // become 2 and 3.
        int divisor = GCD(required, passedForward);
        this.required = this.required / divisor;
        this.passedForward = passedForward / divisor;
    }

    public int GCD(int m, int n) {
        return n == 0 ? m : GCD(n, m % n);
    }

    public void passForward(int endTime, ScheduledNode s) {
        for (int i = 0; i < passedForward; i++) {
            state.add(s);
        }

        // Below the threshold nothing is scheduled, and the entries wait for later firings.
        if (state.size() < required) {
            return;
        } else {
            // pass token forward
            LinkedList<List<ScheduledNode>> readySources = new LinkedList<>();

            // Leftover entries stay buffered. With required 2 and passedForward 3, the first call
            // emits one group and keeps one entry, and the second call emits two groups.
            while (state.size() >= required) {
                List<ScheduledNode> passingForward = new ArrayList<>();
                for (int i = 0; i < required; i++) {
                    passingForward.add(state.pop());
                }
                readySources.add(passingForward);
            }
            destination.scheduleToken(new PendingToken(source, endTime, readySources));
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((destination == null) ? 0 : destination.hashCode());
        result = prime * result + ((source == null) ? 0 : source.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ForwardNode other = (ForwardNode) obj;
        if (destination == null) {
            if (other.destination != null)
                return false;
        } else if (!destination.getActor().equals(other.destination.getActor()))
            return false;
        if (source == null) {
            if (other.source != null)
                return false;
        } else if (!source.getActor().equals(other.source.getActor()))
            return false;
        return true;
    }
}
