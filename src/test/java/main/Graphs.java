package main;

import hopes.cic.xml.MappingProcessorIdType;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import model.app.Actor;
import model.architecture.GenericArch;
import model.architecture.Pool;

/**
 * Builds small graphs for the tests on an architecture of two cpus and one dsp.
 */
public class Graphs {
    /**
     * Global indices: cpu 0 and 1 are 0 and 1, dsp 0 is 2.
     */
    public static final GenericArch ARCH = new GenericArch(Arrays.asList(new Pool("cpu", 2), new Pool("dsp", 1)));

    /** An actor with a fixed execution time, mapped to the given processors of one pool. */
    public static Actor actor(String name, int runRate, int prio, int execTime, String pool, int... localIds) {
        Actor actor = new Actor(name, runRate, prio, 0);
        // Equal exec, min and max collapse the bounds; tests that need a range call setExecTime
        // again.
        actor.setExecTime(pool, execTime, execTime, execTime);
        for (int localId : localIds) {
            MappingProcessorIdType processor = new MappingProcessorIdType();
            processor.setPool(pool);
            processor.setLocalId(BigInteger.valueOf(localId));
            actor.getMappedProcessors().add(processor);
        }
        return actor;
    }

    public static Scheduler schedule(Actor... actors) {
        Scheduler scheduler = new Scheduler(Arrays.asList(actors), ARCH);
        scheduler.makeSchedule();
        return scheduler;
    }

    public static List<ScheduledNode> firings(Scheduler scheduler, String pool, int localId) {
        // Turns pool and local id into the global index of getSchedule; an unknown pool name makes
        // the offset lookup fail.
        return scheduler.getSchedule().get(ARCH.getPoolOffset(ARCH.getPoolByName(pool)) + localId).getSchedule();
    }
}
