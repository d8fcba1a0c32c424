/*
 * Tests that the mode-combining scheduler interleaves the firings of two mode graphs on one shared
 * processor. It also checks that each actor's mode is recorded and that building a saveable
 * schedule is refused.
 */
package main.modecombine;

import static main.Graphs.ARCH;
import static main.Graphs.actor;
import static main.Graphs.firings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;

import model.app.Actor;
import model.app.Mode;
import model.app.SDFGraph;

public class ModeCombineSchedulerTest {

    @Test
    public void modesTakeTurnsOnSharedProcessor() {
        Actor late = actor("Late", 2, 1, 1, "cpu", 0);
        Actor early = actor("Early", 2, 0, 1, "cpu", 0);
        Actor other = actor("Other", 4, 0, 1, "cpu", 0);
        ModeCombineScheduler scheduler = new ModeCombineScheduler(Arrays.asList(
                new SDFGraph("first", Arrays.asList(late, early)), new SDFGraph("second", Arrays.asList(other))), ARCH);
        scheduler.makeSchedule();

        // The modes alternate firing by firing. Within mode first, the lower priority value
        // (Early) runs both of its firings before Late.
        assertEquals("Early Other Early Other Late Other Late Other",
                firings(scheduler, "cpu", 0).stream().map(it -> it.getName()).collect(Collectors.joining(" ")));
        // Mode equality is by name, so a new instance matches.
        assertEquals(new Mode("first"), scheduler.getTaskModeMap().get("Late"));
        assertThrows(RuntimeException.class, scheduler::getSaveableSchedule);
    }
}
