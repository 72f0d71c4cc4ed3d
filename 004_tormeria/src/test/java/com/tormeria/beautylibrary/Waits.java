/*
 * until checks its condition between rounds of idleFor(10) and fails the test once ten seconds
 * have passed. idleFor drains the Robolectric main looper, sleeps 5 ms and repeats until its time
 * is up, which is what delivers callbacks that worker threads post there. log returns the messages
 * ShadowLog recorded for one tag, in the order they were logged.
 */
package com.tormeria.beautylibrary;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** Waits for work on other threads, running the main looper meanwhile. */
public final class Waits {
    private Waits() {
    }

    public static void until(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            idleFor(10);
        }
    }

    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        // With do-while the looper is drained at least once, even for zero millis.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    public static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
