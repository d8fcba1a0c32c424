/*
 * Tracks one actor during scheduling: how many firings remain, which source instances wait on each
 * input channel, and which edges lead onward. The same instance is added to every processor the
 * actor is mapped to, so whichever processor fires it first consumes its inputs. populateEdgeInfo
 * builds the edges once every node exists and after setMultiMappedNode has been called. Tokens
 * from finished predecessors arrive as PendingTokens, which updateTriggers moves into the
 * per-source queues when their time comes. fire then consumes one set of sources and forwards the
 * result.
 */
package main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import main.scheduleElements.ForwardNode;
import main.scheduleElements.PendingToken;
import main.scheduleElements.ScheduledAmbiguousSourceQueue;
import main.scheduleElements.ScheduledSourceQueue;

import model.app.Actor;

public class SchedulableNode {
    private final AtomicInteger counter = new AtomicInteger(0);
    private final Actor actor;
    private final int priority;
    private Map<SchedulableNode,ScheduledSourceQueue> incomingNodes = new HashMap<>();
    /**
     * Remaining firings, starting at the actor's run rate; the node is finished at 0.
     */
    private int requiredCount;
    private Set<ForwardNode> forwardNodes = new HashSet<>();
    private List<PendingToken> pendingUpdates = new ArrayList<>();
    private boolean isMultiMappedNode = false;

    public SchedulableNode(Actor actor) {
        this.actor = actor;
        this.requiredCount = actor.getActorRunRate();
        this.priority = actor.getActorPrio();
    }

    /**
     * Every channel endpoint actor must be a key of knownNodes; otherwise the looked-up node is
     * null and is dereferenced.
     */
    public void populateEdgeInfo(Map<Actor, SchedulableNode> knownNodes) {
        populateDestinationInfo(knownNodes);
        populateSourceInfo(knownNodes);
    }

    private void populateDestinationInfo(Map<Actor, SchedulableNode> knownNodes) {
        actor.getDstChannels().forEach(channel -> {
            SchedulableNode destination = knownNodes.get(channel.getDstActor());
            forwardNodes.add(new ForwardNode(this, destination, requiredCount, destination.requiredCount));
        });
    }

    private void populateSourceInfo(Map<Actor, SchedulableNode> knownNodes) {
        actor.getSrcChannels().forEach(channel -> {
            SchedulableNode source = knownNodes.get(channel.getSrcActor());

            // An ambiguous queue is used only when both this node and its source are mapped to
            // more than one processor. For this reason setMultiMappedNode must be called before
            // the edge info is populated.
            ScheduledSourceQueue sourceQueue = (isMultiMappedNode && source.isMultiMappedNode) ?
                    new ScheduledAmbiguousSourceQueue() : new ScheduledSourceQueue();

            channel.initToken();
            // Initial tokens on the channel satisfy that many firings without a source
            int noSourcesNeededCount = channel.getToken() / channel.getChanDstPort().getPortRate().intValue();

            // For example, 4 initial tokens with a destination port rate of 2 push two empty
            // source lists.
            while (noSourcesNeededCount > 0) {
                sourceQueue.push(new ArrayList<>());
                sourceQueue.setHasFeedback();
                noSourcesNeededCount--;
            }

            incomingNodes.put(source, sourceQueue);
        });
    }

    public void scheduleToken(PendingToken token) {
        pendingUpdates.add(token);
    }

    public void updateTriggers(int time) {
        List<PendingToken> finishedTokens = new ArrayList<>();

        // Due tokens are collected here and removed after the loop, because removing from the list
        // while forEach iterates it would fail.
        pendingUpdates.forEach(token -> {
            if(token.getTime() <= time) {
                incomingNodes.get(token.getNode()).addAll(token.getSources());
                finishedTokens.add(token);
            }
        });

        pendingUpdates.removeAll(finishedTokens);
    }

    public void fire(int endTime, ScheduledNode scheduled) {
        // Each input queue hands one set of sources to the new instance before the count drops.
        // Forwarding uses the instance's end time.
        incomingNodes.values().forEach(it -> it.assignSources(scheduled));
        requiredCount--;

        forwardNodes.forEach(it -> it.passForward(endTime, scheduled));
    }

    public boolean isReady() {
        // A finished node is never ready. A node with no inputs stays ready until its run count is
        // used up.
        if (requiredCount == 0) return false;
        if (incomingNodes.isEmpty()) return true;

        return incomingNodes.values().stream().allMatch(ScheduledSourceQueue::hasSourcesAvailable);
    }

    public int getPriority() {
        return priority;
    }

    public Actor getActor() {
        return actor;
    }

    public boolean finished() {
        return requiredCount == 0;
    }

    public int getNextInstanceId() {
        return counter.getAndIncrement();
    }

    @Override
    public String toString() {
        return actor.getActorName();
    }

    public void setMultiMappedNode(boolean isMultiMappedNode) {
        this.isMultiMappedNode = isMultiMappedNode;
    }

    public void fixAmbiguousConnections() {
        incomingNodes.values().forEach(ScheduledSourceQueue::finish);
    }
}
