package hopes.cic.xml;

import java.math.BigInteger;

/**
 * A processor an actor is mapped to: its pool and its local id in that pool.
 */
public class MappingProcessorIdType {
    private String pool;
    /**
     * Counts within the pool, not globally; the global index is the pool offset plus this id.
     */
    private BigInteger localId;

    public String getPool() {
        return pool;
    }

    public void setPool(String pool) {
        this.pool = pool;
    }

    public BigInteger getLocalId() {
        return localId;
    }

    public void setLocalId(BigInteger localId) {
        this.localId = localId;
    }
}
