/*
 * Keeps a sliding three-second window of processing costs and reports their mean once per second
 * through a callback. putCost adds samples, a Timer thread gets the average from calAverageCost,
 * which first drops samples older than the window, and cancel stops the timer and clears all
 * samples. The queue and the running sum are guarded by the instance lock.
 */
package cn.rongcloud.beauty;

import java.util.Date;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;

public class TimeCostUtil {
    private static final int COST_INTERVAL = 3000;
    private Queue<CostEntry> queue = new LinkedBlockingDeque<>();
    /**
     * Running total of the costs now in the queue, kept in step with it by putCost, calAverageCost
     * and cancel.
     */
    private long sumCost = 0;
    private Timer timer;

    static class CostEntry {
        long timestamp;
        long costTime;

        public CostEntry(long timestamp, long costTime) {
            this.timestamp = timestamp;
            this.costTime = costTime;
        }
    }


    public void start(CostTimeEvents timeEvents) {
        // Calling start again replaces the running timer instead of adding a second one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Fires at once and then every 1000 ms, on the Timer's own thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (timeEvents != null) {
                    timeEvents.costTime((int) calAverageCost(new Date().getTime()));
                }
            }
        }, 0, 1000);
    }

    public interface CostTimeEvents {
        void costTime(int ms);
    }

    public synchronized void putCost(long timeStamp, long costTime) {
        queue.offer(new CostEntry(timeStamp, costTime));
        sumCost += costTime;
    }

    public synchronized boolean cancel() {
        if (timer != null) timer.cancel();
        queue.clear();
        sumCost = 0;
        return true;
    }

    private synchronized long calAverageCost(long currentTimeStamp) {
        // An empty window reports 0.
        if (queue.isEmpty() || sumCost == 0) return 0;
        // Example: samples (t=0, 20) and (t=2000, 40) at now=3500: the first is 3500 ms old, so it
        // is removed, leaving sum 40 over one sample and a result of 40; integer division
        // truncates the average.
        if (currentTimeStamp - queue.peek().timestamp < COST_INTERVAL) {
            return sumCost / queue.size();
        } else {
            sumCost -= queue.poll().costTime;
            return calAverageCost(currentTimeStamp);
        }
    }
}
