/*
 * Tests the single-graph scheduler on the two-cpu, one-dsp architecture from Graphs. It covers
 * firing times and source links for a rate-changing chain, a producer spread over two processors,
 * a feedback loop with an initial token, and the saved XML.
 */
package main;

import static main.Graphs.actor;
import static main.Graphs.firings;
import static main.Graphs.schedule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.JAXB;

import org.junit.Test;

import model.app.Actor;
import model.app.Channel;

public class SchedulerTest {

    private static Scheduler twoToThreeChain() {
        // A fires twice and B three times: each A firing yields three tokens, each B firing takes two
        Actor a = actor("A", 2, 0, 2, "cpu", 0);
        Actor b = actor("B", 3, 0, 1, "dsp", 0);
        new Channel(a, b, 2, 0);
        return schedule(a, b);
    }

    /**
     * Renders firings as name plus start-end, such as A0-2, separated by spaces.
     */
    private static String times(List<ScheduledNode> nodes) {
        return nodes.stream().map(it -> it.getName() + it.getFixedStartTime() + "-" + it.getFixedEndTime())
                .collect(Collectors.joining(" "));
    }

    @Test
    public void chainWithRateChange() {
        Scheduler scheduler = twoToThreeChain();
        List<ScheduledNode> as = firings(scheduler, "cpu", 0);
        List<ScheduledNode> bs = firings(scheduler, "dsp", 0);

        // A runs back to back on cpu 0. B's first firing needs two tokens, which A's first firing
        // supplies (it yields three and ends at 2). B's second firing needs A0's third token and
        // one from A1, which ends at 4. B's third firing takes A1's remaining two and starts when
        // the dsp frees at 5.
        assertEquals("A0-2 A2-4", times(as));
        assertEquals("B2-3 B4-5 B5-6", times(bs));
        assertEquals(Arrays.asList(as.get(0), as.get(0)), bs.get(0).getSrcNodes());
        assertEquals(Arrays.asList(as.get(0), as.get(1)), bs.get(1).getSrcNodes());
        assertEquals(Arrays.asList(as.get(1), as.get(1)), bs.get(2).getSrcNodes());
        assertEquals(4, scheduler.getThroughput());
        assertEquals(6, scheduler.getLatency());
        // Global indices: cpu 0 is 0 and dsp 0 is 2; the idle cpu 1 is left out.
        assertEquals(Arrays.asList(0, 2), scheduler.getIndicesOfUsedProcessors());
    }

    @Test
    public void actorMappedToTwoProcessorsFeedsAnotherOne() {
        Actor a = actor("A", 4, 0, 2, "cpu", 0, 1);
        Actor b = actor("B", 2, 0, 1, "cpu", 0, 1);
        new Channel(a, b, 2, 0);
        Scheduler scheduler = schedule(a, b);

        List<ScheduledNode> all = new ArrayList<>(firings(scheduler, "cpu", 0));
        all.addAll(firings(scheduler, "cpu", 1));
        List<ScheduledNode> as = all.stream().filter(it -> it.getName().equals("A")).collect(Collectors.toList());
        List<ScheduledNode> bs = all.stream().filter(it -> it.getName().equals("B")).collect(Collectors.toList());
        assertEquals(4, as.size());
        // Which firing lands on which cpu is not fixed here; the test only needs A on both.
        assertTrue(firings(scheduler, "cpu", 0).stream().anyMatch(as::contains));
        assertTrue(firings(scheduler, "cpu", 1).stream().anyMatch(as::contains));

        // each consumer firing has two sources that ended before it, and every producer firing is used once
        List<ScheduledNode> used = new ArrayList<>();
        for (ScheduledNode consumer : bs) {
            assertEquals(2, consumer.getSrcNodes().size());
            assertTrue(consumer.getSrcNodes().stream().allMatch(it -> it.getFixedEndTime() <= consumer.getFixedStartTime()));
            used.addAll(consumer.getSrcNodes());
        }
        // Four links that are all distinct means each of A's four firings fed exactly one of the
        // four tokens B consumes.
        assertEquals(4, used.stream().distinct().count());
        assertEquals(4, used.size());
        assertTrue(as.stream().allMatch(it -> it.getDstNodes().size() == 1));
    }

    @Test(timeout = 10000) // without the initial token the graph deadlocks and makeSchedule never returns
    public void initialTokenOnFeedbackChannelLetsFirstFiringRunWithoutSource() {
        Actor a = actor("A", 2, 0, 2, "cpu", 0);
        Actor b = actor("B", 2, 0, 1, "cpu", 1);
        new Channel(a, b, 1, 0);
        new Channel(b, a, 1, 1);
        Scheduler scheduler = schedule(a, b);
        List<ScheduledNode> as = firings(scheduler, "cpu", 0);
        List<ScheduledNode> bs = firings(scheduler, "cpu", 1);

        // Trace: A0 uses the initial token and runs 0-2. B0 waits for A0 and runs 2-3. A1 waits
        // for B0's token and runs 3-5. B1 runs 5-6.
        assertEquals("A0-2 A3-5", times(as));
        assertEquals("B2-3 B5-6", times(bs));
        // A token present before the run has no producing firing, so no source node is recorded
        // for it.
        assertTrue(as.get(0).getSrcNodes().isEmpty());
        assertEquals(Arrays.asList(bs.get(0)), as.get(1).getSrcNodes());
        assertEquals(Arrays.asList(as.get(1)), bs.get(1).getSrcNodes());
    }

    @Test
    public void saveableScheduleWritesOneGroupPerUsedProcessor() {
        StringWriter xml = new StringWriter();
        JAXB.marshal(twoToThreeChain().getSaveableSchedule(), xml);
        // Whitespace is stripped so the checks ignore how JAXB indents.
        String text = xml.toString().replaceAll("\\s", "");

        assertTrue(text, text.contains("<modeName>Default</modeName><initiationInterval>4</initiationInterval>"
                + "<throughput>1/4</throughput><latency>6</latency>"));
        assertTrue(text, text.contains("<scheduleGroup><name>sg0</name><poolName>cpu</poolName><localId>0</localId>"
                + "<scheduleType>STATIC</scheduleType><scheduleElement><task><name>A</name><repetition>1</repetition>"
                + "<startTime>0</startTime><endTime>2</endTime></task></scheduleElement>"));
        // Groups are named by position among used processors, so the dsp, at global index 2,
        // becomes sg1.
        assertTrue(text, text.contains("<name>sg1</name><poolName>dsp</poolName><localId>0</localId>"));
        assertTrue(text, text.contains("<name>B</name><repetition>1</repetition><startTime>5</startTime><endTime>6</endTime>"));
    }
}
