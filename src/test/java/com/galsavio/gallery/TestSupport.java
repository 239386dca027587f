package com.galsavio.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galsavio.gallery.stub.ContentServer;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Starts the content server stand-in and runs the main looper while background work finishes. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The stand-in, on the port that the JVM's proxy setting names (set in the pom). */
    public static ContentServer server() {
        return ContentServer.start(Integer.getInteger("http.proxyPort"));
    }

    /** Runs the main looper, its clock advancing, until the condition holds; fails after 20 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    /**
     * Waits until no AsyncTask runs: an earlier test's category fetch can outlive that test and point
     * PreferencesUtils at its files.
     */
    public static void awaitEarlierTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("earlier tasks", () -> pool.getActiveCount() == 0);
    }

    /** Drags down 300 px on the RefreshableView and lets go, as a finger pulls a grid at its top. */
    public static void pull(View refreshable) {
        long down = SystemClock.uptimeMillis();
        refreshable.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 50; y <= 350; y += 60) {
            refreshable.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refreshable.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 100, 350, 0));
    }

    /** Whether the RefreshableView's header (its first child) is hidden above it. */
    public static boolean headerHidden(View refreshable) {
        View header = ((ViewGroup) refreshable).getChildAt(0);
        return ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin < 0;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** The text of the latest toast, which ToastUtils shows in its own layout. */
    public static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        return ((TextView) view.findViewById(R.id.tv_common_custom_toast)).getText().toString();
    }
}
