package model.architecture;

import java.util.List;

/**
 * An architecture made of pools. Its processors are numbered globally, pool
 * after pool, in the order of the pools.
 */
public class GenericArch {
    private final List<Pool> pools;

    public GenericArch(List<Pool> pools) {
        this.pools = pools;
    }

    public List<Pool> getPools() {
        return pools;
    }

    public Pool getPoolByName(String name) {
        // Returns null for an unknown name.
        return pools.stream().filter(it -> it.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * The global index of the pool's first processor.
     */
    public int getPoolOffset(Pool pool) {
        // Pool keeps Object equality, so pass the listed instance. With cpu(2) then dsp(1), dsp
        // starts at 2.
        return pools.subList(0, pools.indexOf(pool)).stream().mapToInt(Pool::getPoolSize).sum();
    }
}
