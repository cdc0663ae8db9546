package com.selvario.quran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selvario.quran.activities.SplashActivity;
import com.selvario.quran.activities.SuraListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared steps of the job tests: start from the launcher, follow started activities, tap list rows. */
public final class JobTestSupport {

    private JobTestSupport() {
    }

    /** Sends the launcher intent and follows SplashActivity to the home screen. */
    public static SuraListActivity startHome() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        SuraListActivity home = follow(splash, SuraListActivity.class);
        idle();
        return home;
    }

    /** Starts the activity that {@code from} asked for last, which must be of the given class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out and taps the row at the adapter position with a real touch (down, up). */
    public static void tapRow(RecyclerView list, int adapterPosition) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(adapterPosition);
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(adapterPosition);
        tapAt(list, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    public static void tapAt(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
