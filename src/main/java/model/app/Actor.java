package model.app;

import hopes.cic.xml.MappingProcessorIdType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An SDF actor: how often it fires per iteration, its priority (the lower value
 * is scheduled first), its execution times per pool, its channels and the
 * processors it is mapped to.
 */
public class Actor {
    private final String actorName;
    private final int actorRunRate;
    private final int actorPrio;
    private final int commTime;
    /**
     * The three maps are keyed by pool name and always written together by setExecTime.
     */
    private final Map<String, Integer> execTimes = new HashMap<>();
    private final Map<String, Integer> minExecTimes = new HashMap<>();
    private final Map<String, Integer> maxExecTimes = new HashMap<>();
    private final List<Channel> srcChannels = new ArrayList<>();
    private final List<Channel> dstChannels = new ArrayList<>();
    private final List<MappingProcessorIdType> mappedProcessors = new ArrayList<>();

    public Actor(String actorName, int actorRunRate, int actorPrio, int commTime) {
        this.actorName = actorName;
        this.actorRunRate = actorRunRate;
        this.actorPrio = actorPrio;
        this.commTime = commTime;
    }

    /**
     * Sets the execution time of this actor on a processor of the given pool,
     * with its lower and upper bound.
     */
    public void setExecTime(String poolName, int execTime, int minExecTime, int maxExecTime) {
        // A second call for the same pool replaces all three values, as the clustering tests do
        // after Graphs.actor.
        execTimes.put(poolName, execTime);
        minExecTimes.put(poolName, minExecTime);
        maxExecTimes.put(poolName, maxExecTime);
    }

    public String getActorName() {
        return actorName;
    }

    public int getActorRunRate() {
        return actorRunRate;
    }

    public int getActorPrio() {
        return actorPrio;
    }

    public int getCommTime() {
        return commTime;
    }

    /**
     * Unboxing a missing entry throws NullPointerException when the pool was never set; the two
     * bound getters below behave the same.
     */
    public BigInteger getExecTime(String poolName) {
        return BigInteger.valueOf(execTimes.get(poolName));
    }

    public int getMinExecTime(String poolName) {
        return minExecTimes.get(poolName);
    }

    public int getMaxExecTime(String poolName) {
        return maxExecTimes.get(poolName);
    }

    /** The channels into this actor. */
    public List<Channel> getSrcChannels() {
        // Filled by the Channel constructor and returned live, not copied.
        return srcChannels;
    }

    /** The channels out of this actor. */
    public List<Channel> getDstChannels() {
        return dstChannels;
    }

    /**
     * Returned live; an actor is mapped by adding to this list.
     */
    public List<MappingProcessorIdType> getMappedProcessors() {
        return mappedProcessors;
    }
}
