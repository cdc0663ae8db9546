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

import com.android.billingclient.api.BillingClient;
import com.selvario.quran.activities.SplashActivity;
import com.selvario.quran.activities.SuraListActivity;
import com.selvario.quran.services.AudioService;
import com.selvario.quran.services.BillingService;
import com.selvario.quran.services.DownloadService;
import com.selvario.quran.utils.Constants;
import com.selvario.quran.utils.helpers.AudioHelper;
import com.selvario.quran.utils.helpers.BookmarkHelper;
import com.selvario.quran.utils.helpers.PlaylistHelper;
import com.selvario.quran.utils.helpers.ReciterHelper;
import com.selvario.quran.utils.helpers.SuraHelper;
import com.selvario.quran.utils.helpers.TajweedHelper;
import com.selvario.quran.utils.helpers.TranslationHelper;
import com.selvario.qurantranslations.translations.Translation;
import com.vorlonsoft.android.rate.AppRate;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Shared steps of the job tests: start from the launcher, follow started activities, tap list rows. */
public final class JobTestSupport {

    private JobTestSupport() {
    }

    /**
     * All tests share one process: forgets what a test leaves in it (singletons holding an earlier
     * application, the event bus with its sticky events and subscribers, flags and settings).
     */
    public static void resetProcessState() {
        for (Class<?> type : new Class<?>[]{SuraHelper.class, Translation.class, BookmarkHelper.class, TranslationHelper.class,
                ReciterHelper.class, AudioHelper.class, PlaylistHelper.class, TajweedHelper.class, BillingService.class, AppRate.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    ReflectionHelpers.setStaticField(field, null);
                }
            }
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        TranslationHelper.AVAILABLE_TRANSLATIONS = null;
        AudioService.isRunning = false;
        DownloadService.isRunning = false;
        Constants.blockAds = false;
        BillingClient.testPurchases.clear();
        System.clearProperty("content.server.base");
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
