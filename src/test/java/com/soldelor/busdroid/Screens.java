package com.soldelor.busdroid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts screens the way the app sends them and waits for their background work.
 */
public final class Screens {

    private Screens() {
    }

    /** Starts the activity that the intent resolves to through the manifest, then settles. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        // Resolving through the manifest makes an undeclared activity fail here, on a null info.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the app from the manifest's launcher intent. */
    public static <T extends Activity> T start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Clicks a view as a user would, then lets the work it starts finish. */
    public static void click(android.view.View view) throws InterruptedException {
        // performClick returns false when no listener handled the click.
        if (!view.performClick()) {
            throw new AssertionError("nothing handled the click on " + view);
        }
        settle();
    }

    /** Clicks one of the buttons of the dialog on top. */
    public static void clickDialogButton(int which) throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Works only for support-library AlertDialogs. Any other dialog fails the cast.
        click(((android.support.v7.app.AlertDialog) dialog).getButton(which));
    }

    /** Starts the screen that this one asked for last, as the system would. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity consumes the intent, so a second call gives the one before or
        // null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no screen was started by " + from.getClass().getSimpleName());
        }
        return launch(intent);
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void until(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs posted main-thread work. The sleep lets other threads move on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the AsyncTask pool is idle and nothing is left to post. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        // Three idle checks in a row (about 60 ms) are needed, because a finished task can post
        // work that starts another.
        int quiet = 0;
        // After 20 seconds it returns without failing, and the caller's asserts report the
        // problem.
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                quiet++;
            } else {
                quiet = 0;
            }
            Thread.sleep(20);
        }
    }
}
