/*
 * Checks that TimeCostUtil repeatedly reports the average cost of the entries from the last three
 * seconds, stops reporting after cancel, and can be started again.
 */
package cn.rongcloud.beauty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TimeCostUtilTest {
    @Test
    public void reportsTheAverageOfTheLastThreeSecondsUntilCancelled() throws InterruptedException {
        TimeCostUtil util = new TimeCostUtil();
        BlockingQueue<Integer> reports = new LinkedBlockingQueue<>();
        long now = System.currentTimeMillis();
        // This entry is five seconds old, so its 100 falls outside the window and the average is
        // (10+20+30)/3 = 20.
        util.putCost(now - 5000, 100);
        util.putCost(now, 10);
        util.putCost(now, 20);
        util.putCost(now, 30);
        util.start(reports::add);
        assertEquals(20, (int) reports.poll(5, TimeUnit.SECONDS));
        assertEquals(20, (int) reports.poll(5, TimeUnit.SECONDS));

        util.cancel();
        // clear drops any report queued before cancel took effect; after that, none may arrive
        // within 1.5 seconds.
        reports.clear();
        assertNull(reports.poll(1500, TimeUnit.MILLISECONDS));

        util.start(reports::add);
        // After the restart the earlier entries no longer count, so the reported average is 0.
        assertEquals(0, (int) reports.poll(5, TimeUnit.SECONDS));
        util.cancel();
    }
}
