package com.selvario.quran;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.activities.PreferencesActivity;
import com.selvario.quran.activities.SplashActivity;
import com.selvario.quran.activities.SuraListActivity;
import com.selvario.quran.fragments.sura.SuraFragment;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** Shared steps of the job tests: start from the launcher, follow started activities, tap list rows. */
public final class JobTestSupport {

    private JobTestSupport() {
    }

    /**
     * All tests share one process: forgets what a test leaves in it (singletons holding an earlier
     * application, the event bus with its sticky events and subscribers, flags and settings).
     */
    public static void resetProcessState() {
        forgetSingletons(SuraHelper.class, Translation.class, BookmarkHelper.class, TranslationHelper.class,
                ReciterHelper.class, AudioHelper.class, PlaylistHelper.class, TajweedHelper.class, BillingService.class, AppRate.class);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        TranslationHelper.AVAILABLE_TRANSLATIONS = null;
        AudioService.isRunning = false;
        DownloadService.isRunning = false;
        Constants.blockAds = false;
        BillingClient.testPurchases.clear();
        System.clearProperty("content.server.base");
    }

    /** Forgets the instance each class keeps of itself (its static fields of its own type), as a new process would. */
    public static void forgetSingletons(Class<?>... types) {
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    ReflectionHelpers.setStaticField(field, null);
                }
            }
        }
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

    /** Runs the main looper's tasks for this much of its clock. */
    public static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Bounded wait (about a minute; 30 s of the main looper's clock) for work on background threads
     * whose results reach the main looper: turns the looper on by 10 ms and sleeps briefly until the
     * condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, () -> "timed out");
    }

    public static void waitFor(BooleanSupplier condition, Supplier<String> failure) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            idleFor(10);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        if (!condition.getAsBoolean()) throw new AssertionError(failure.get());
    }

    /** Launcher → home → taps the sura's row → the reader, with its delayed page/ayat selection done. */
    public static MainActivity openReader(int numSura) {
        SuraListActivity home = startHome();
        tapRow(home.findViewById(R.id.recyclerView), numSura - 1);
        idleFor(500);
        MainActivity main = follow(home, MainActivity.class);
        idleFor(1500);
        return main;
    }

    /** The reader's page (sura fragment) on screen. */
    public static SuraFragment currentPage(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        return ((MainActivity.PagerAdapter) pager.getAdapter()).fragments.get(pager.getCurrentItem());
    }

    /** The ayat list of the reader's page on screen. */
    public static RecyclerView pageList(MainActivity main) {
        return SuraFragment.getRecyclerViewOf(currentPage(main));
    }

    /** The row view at this adapter position, created and bound as the list does it. */
    public static View bindRow(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A real touch (down, up) at the centre of a view inside the list, as the list lays it out. */
    public static void tapIn(RecyclerView list, View target) {
        Rect rect = new Rect(0, 0, target.getWidth(), target.getHeight());
        list.offsetDescendantRectToMyCoords(target, rect);
        tapAt(list, rect.exactCenterX(), rect.exactCenterY());
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The Snackbar's text shown by the activity, or null. */
    public static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** The first view (the root first, then depth first) of the type that passes the test, or null. */
    public static <T extends View> T find(View view, Class<T> type, Predicate<? super T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps an item of the reader's audio menu (the popup of its "more" button). */
    public static void popupItem(Activity activity, int id) {
        activity.findViewById(R.id.moreButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idleFor(1000);
    }

    public static void clickOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the row of this preference on the settings screen. */
    public static void clickPreference(PreferencesActivity settings, int keyId) {
        ListView listView = settings.findViewById(android.R.id.list);
        int i = preferencePosition(settings, keyId);
        listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, listView.getAdapter().getItemId(i));
        idle();
    }

    public static Preference preference(PreferencesActivity settings, int keyId) {
        return (Preference) ((ListView) settings.findViewById(android.R.id.list)).getAdapter().getItem(preferencePosition(settings, keyId));
    }

    /** The position of this preference's row on the settings screen. */
    public static int preferencePosition(PreferencesActivity settings, int keyId) {
        ListAdapter adapter = ((ListView) settings.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && settings.getString(keyId).equals(((Preference) item).getKey())) return i;
        }
        throw new AssertionError("no preference " + settings.getString(keyId));
    }

    /** The phone's player keeps its playback parameters (Robolectric's own player has none). */
    @Implements(MediaPlayer.class)
    public static class PlaybackParamsShadow extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            this.params = params;
        }
    }
}
