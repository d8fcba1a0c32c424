/*
 * Holds a pool's name and processor count; GenericArch sums the counts of earlier pools to number
 * processors globally.
 */
package model.architecture;

/**
 * A pool of processors of one kind.
 */
public class Pool {
    private final String name;
    private final int poolSize;

    public Pool(String name, int poolSize) {
        this.name = name;
        this.poolSize = poolSize;
    }

    public String getName() {
        return name;
    }

    public int getPoolSize() {
        return poolSize;
    }
}
