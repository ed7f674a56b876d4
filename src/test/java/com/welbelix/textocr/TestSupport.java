package com.welbelix.textocr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welbelix.lib.RemoteManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the tests: fresh singletons for each test's new files folder, starting the
 * activity that another one asked for, and waiting for work done off the UI thread.
 */
public class TestSupport {

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[]{DataManager.class, RemoteManager.class}) {
            Field field = c.getDeclaredField("_instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Starts the activity that from asked for last, as the system would.
     */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " but got " + intent);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Runs the UI thread's queue until done says so, for at most 60 s.
     */
    public static void idleUntil(Condition done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public interface Condition {
        boolean met() throws Exception;
    }
}
