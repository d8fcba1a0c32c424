/*
 * Tests the clustering helpers on scheduled graphs. It covers propagation of start and end time
 * bounds, cloning and shifting a node, and the removal of dependency edges by the common and the
 * liberal minimisation, with and without per-processor delays.
 */
package main.clustering;

import static main.Graphs.actor;
import static main.Graphs.firings;
import static main.Graphs.schedule;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import main.ScheduledNode;
import main.Scheduler;
import main.scheduleElements.ScheduledProcessor;
import main.timeBoundInfo.TimeInterval;

import model.app.Actor;
import model.app.Channel;

public class ClusteringTest {

    private static String bounds(TimeInterval interval) {
        return interval.getMin() + ".." + interval.getMax();
    }

    /** A (cpu 0, ends within 1..2) and B (cpu 1, ends within 4..5) both feed C on the dsp. */
    private static Scheduler twoSourcesOfDifferentLength() {
        // actor() sets a fixed time; the following setExecTime replaces it with a nominal value
        // and a lower and upper bound.
        Actor a = actor("A", 1, 0, 2, "cpu", 0);
        a.setExecTime("cpu", 2, 1, 2);
        Actor b = actor("B", 1, 0, 5, "cpu", 1);
        b.setExecTime("cpu", 5, 4, 5);
        Actor c = actor("C", 1, 0, 1, "dsp", 0);
        c.setExecTime("dsp", 1, 1, 3);
        new Channel(a, c, 1, 0);
        new Channel(b, c, 1, 0);
        return schedule(a, b, c);
    }

    @Test
    public void startBoundIsLatestSourceEndBoundAndEndBoundAddsExecBound() throws CloneNotSupportedException {
        Scheduler scheduler = twoSourcesOfDifferentLength();
        TimeBoundUtil.fillStartEndRange(scheduler);
        ScheduledNode c = firings(scheduler, "dsp", 0).get(0);

        // A starts at 0 and takes 1 to 2 time units, so it ends within 1..2.
        assertEquals("1..2", bounds(firings(scheduler, "cpu", 0).get(0).getEndTimeBound()));
        // C's start bound takes the larger of its sources' bounds on each side: max(1,4)=4 and
        // max(2,5)=5.
        assertEquals("4..5", bounds(c.getStartTimeBound()));
        // The end bound adds C's execution bounds 1..3: 4+1=5 and 5+3=8.
        assertEquals("5..8", bounds(c.getEndTimeBound()));

        ScheduledNode shifted = (ScheduledNode) c.clone();
        shifted.shift(10);
        // Adds c's execution bounds to the copy's own: 1+1=2 and 3+3=6.
        shifted.addExecTimeBound(c);
        assertEquals("14..15", bounds(shifted.getStartTimeBound()));
        assertEquals("2..6", shifted.getMinExecTime() + ".." + shifted.getMaxExecTime());
        // The original is unchanged, so clone gave the copy its own intervals and times.
        assertEquals("4..5", bounds(c.getStartTimeBound()));
        assertEquals("1..3", c.getMinExecTime() + ".." + c.getMaxExecTime());
    }

    @Test
    public void commonMinimisationKeepsLatestSourceEarliestDestinationPerProcessor() {
        // X feeds both firings of Y; Z takes both Y firings; W follows Z on the same processor
        Actor x = actor("X", 1, 0, 1, "cpu", 0);
        Actor y = actor("Y", 2, 0, 1, "cpu", 1);
        Actor z = actor("Z", 1, 0, 1, "dsp", 0);
        Actor w = actor("W", 1, 0, 1, "dsp", 0);
        new Channel(x, y, 1, 0);
        new Channel(y, z, 2, 0);
        new Channel(z, w, 1, 0);
        Scheduler scheduler = schedule(x, y, z, w);
        CommonClusteringUtil.minimizeDependencies(scheduler);

        ScheduledNode x0 = firings(scheduler, "cpu", 0).get(0);
        List<ScheduledNode> ys = firings(scheduler, "cpu", 1);
        List<ScheduledNode> zw = firings(scheduler, "dsp", 0);
        // X0 feeds both Y firings on cpu 1 but keeps only the earliest, Y0; Y1 follows Y0 on the
        // same processor anyway.
        assertEquals(Arrays.asList(ys.get(0)), x0.getDstNodes());
        assertEquals(Collections.emptyList(), ys.get(1).getSrcNodes());
        // Z keeps only the later of its two sources on cpu 1, and Y0 loses its edge to Z.
        assertEquals(Arrays.asList(ys.get(1)), zw.get(0).getSrcNodes());
        assertEquals(Collections.emptyList(), ys.get(0).getDstNodes());
        // The edge from Z to W is dropped entirely because both run on the dsp in that order.
        assertEquals(Collections.emptyList(), zw.get(0).getDstNodes());
        assertEquals(Collections.emptyList(), zw.get(1).getSrcNodes());
    }

    @Test
    public void liberalMinimisationDropsSourceThatEndsEarlierThanAnotherPlusDelay() {
        Scheduler scheduler = twoSourcesOfDifferentLength();
        LiberalClusteringUtil.minimizeDependencies(scheduler);
        // Without delays the shorter source A is dropped, and only B stays linked to C.
        assertEquals(Arrays.asList("B"), names(firings(scheduler, "dsp", 0).get(0).getSrcNodes()));

        ScheduledProcessor cpu0 = new ScheduledProcessor("cpu", BigInteger.ZERO);
        scheduler = twoSourcesOfDifferentLength();
        // A delay of 2 on A's processor still drops A, while the next case with 3 keeps it, so the
        // cut-off lies between the two values.
        LiberalClusteringUtil.minimizeDependencies(scheduler, Collections.singletonMap(cpu0, 2));
        assertEquals(Arrays.asList("B"), names(firings(scheduler, "dsp", 0).get(0).getSrcNodes()));

        scheduler = twoSourcesOfDifferentLength();
        LiberalClusteringUtil.minimizeDependencies(scheduler, Collections.singletonMap(cpu0, 3));
        assertEquals(Arrays.asList("A", "B"), names(firings(scheduler, "dsp", 0).get(0).getSrcNodes()));
        // The kept edge is recorded on both ends, A's side included.
        assertEquals(1, firings(scheduler, "cpu", 0).get(0).getDstNodes().size());
    }

    private static List<String> names(List<ScheduledNode> nodes) {
        return nodes.stream().map(ScheduledNode::getName).collect(Collectors.toList());
    }
}
