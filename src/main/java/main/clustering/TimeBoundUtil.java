/*
 * Fills the start/end range of every scheduled node, visiting them in ascending fixed start time
 * through a priority queue; nodes with equal start times come out in no set order.
 */
package main.clustering;

import java.util.PriorityQueue;
import java.util.Queue;

import main.ProcessorSchedule;
import main.ScheduledNode;
import main.Scheduler;

public class TimeBoundUtil {

    public static void fillStartEndRange(Scheduler scheduler) {
        Queue<ScheduledNode> scheduledQueue = new PriorityQueue<>(TimeBoundUtil::compareScheduledTime);
        scheduler.getSchedule().values().stream()
                .map(ProcessorSchedule::getSchedule).forEach(scheduledQueue::addAll);
        ScheduledNode scheduled;
        while ((scheduled = scheduledQueue.poll()) != null) {
            scheduled.fillStartEndRange();
        }
    }

    /**
     * Integer.compare avoids the overflow that a subtraction could give.
     */
    public static int compareScheduledTime(ScheduledNode sn1, ScheduledNode sn2) {
        return Integer.compare(sn1.getFixedStartTime(), sn2.getFixedStartTime());
    }
}
