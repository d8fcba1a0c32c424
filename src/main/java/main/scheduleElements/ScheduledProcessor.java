/*
 * Value type for one processor, compared by pool name and pool id.
 */
package main.scheduleElements;

import java.math.BigInteger;
import java.util.Objects;

/**
 * A processor of the architecture: its pool and its local id in that pool.
 */
public class ScheduledProcessor {
    private final String poolName;
    private final BigInteger poolId;

    public ScheduledProcessor(String poolName, BigInteger poolId) {
        this.poolName = poolName;
        this.poolId = poolId;
    }

    public String getPoolName() {
        return poolName;
    }

    public BigInteger getPoolId() {
        return poolId;
    }

    /**
     * Equality uses both fields through Objects.equals, so null fields do not throw. A fresh
     * instance with the same values, such as the cpu 0 key built in the clustering test, finds the
     * same map entry.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ScheduledProcessor))
            return false;
        ScheduledProcessor other = (ScheduledProcessor) obj;
        return Objects.equals(poolName, other.poolName) && Objects.equals(poolId, other.poolId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(poolName, poolId);
    }
}
