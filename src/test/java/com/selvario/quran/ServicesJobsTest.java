/*
 * Robolectric tests of the services around the reader: banner and interstitial ads, the remove-ads
 * purchase dialog, remote configuration, push notifications, the share, contact and other-apps
 * items, and the rating prompt. Tests start from the home screen with startHome and reach the
 * reader through openReader, which taps the first sura row and follows the started activity.
 * Interstitial timing is steered through the LAST_SHOWN preference: intervalPassed back-dates it
 * by 61 minutes and assertAdJustShown checks it lies within the last minute. Remote-configuration
 * tests write base64 files into a temporary folder, serve that folder with ContentServer, publish
 * its base URL as a system property, then broadcast a connectivity change and wait until the
 * results show up in preferences or helper lists.
 */
package com.selvario.quran;

import static com.selvario.quran.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.selvario.quran.activities.BookmarksActivity;
import com.selvario.quran.activities.MainActivity;
import com.selvario.quran.activities.PreferencesActivity;
import com.selvario.quran.activities.SuraListActivity;
import com.selvario.quran.pojo.audio.AudioCmd;
import com.selvario.quran.pojo.quran.Reciter;
import com.selvario.quran.services.AudioService;
import com.selvario.quran.services.PushMessageService;
import com.selvario.quran.utils.Constants;
import com.selvario.quran.utils.helpers.AudioHelper;
import com.selvario.quran.utils.helpers.ReciterHelper;
import com.selvario.quran.utils.helpers.TranslationHelper;
import com.andremion.floatingnavigationview.FloatingNavigationView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import contentserver.ContentServer;

/** Jobs J42-J50: ads, remove-ads purchase, remote configuration, push, share/contact/other apps, rating. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    /**
     * Preference key holding the time in milliseconds the last interstitial was shown; 0 as the
     * default means none was shown.
     */
    private static final String LAST_SHOWN = "lastInterstitialShown";

    /**
     * The rule creates a fresh folder for each test and removes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private SharedPreferences prefs;
    /**
     * Set only by serve, so it stays null in tests without a server and tearDown checks before
     * stopping it.
     */
    private ContentServer server;
    /**
     * Filled by onAudioCmd, and only while the test is registered on the default EventBus.
     */
    private final List<AudioCmd> audioCmds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Reset runs here and again in tearDown, so state left in the process by one test does not
        // carry into the next.
        JobTestSupport.resetProcessState();
        // The reader asks for these on start; granted, it opens no permission screen.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // Only the playback part of the ad test registers, so unregistering is guarded by the
        // isRegistered check.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        if (server != null) server.stop();
        JobTestSupport.resetProcessState();
    }

    /**
     * EventBus calls this for every AudioCmd posted while this instance is registered, letting the
     * ad test see when the play command arrives.
     */
    @Subscribe
    public void onAudioCmd(AudioCmd cmd) {
        audioCmds.add(cmd);
    }

    // ---------------------------------------------------------------- J42 ads

    @Test
    public void j42_bannerAndInterstitialsAsTheFlagAndIntervalAllow() throws Exception {
        // Writes the files the audio helper lists for sura 1, so pressing play finds that sura's
        // audio present.
        placeSura1Audio();
        SuraListActivity home = JobTestSupport.startHome();
        // Opening a sura from home goes through the loaded interstitial; the reader opens after it.
        MainActivity main = openReader(home);
        // A non-zero timestamp proves an interstitial was shown on the way from home to the
        // reader.
        long shownAtHome = prefs.getLong(LAST_SHOWN, 0);
        assertTrue(shownAtHome > 0);

        ViewGroup container = main.findViewById(R.id.ad_view_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The banner is added as the container's first child.
        assertTrue(container.getChildAt(0) instanceof AdView);

        // Within the interval the screen opens at once, with no ad.
        drawerItem(main, R.id.nav_bookmarks);
        assertStarted(main, BookmarksActivity.class);
        // An unchanged timestamp proves no interstitial was shown for this item.
        assertEquals(shownAtHome, prefs.getLong(LAST_SHOWN, 0));

        // Once the interval has passed, the ad comes first and the screen opens when it is dismissed.
        intervalPassed();
        drawerItem(main, R.id.nav_prefs);
        // Null right after the click shows the start waits for the ad; idling lets the ad close
        // and the start follow.
        assertNull(shadowOf(main).getNextStartedActivity());
        JobTestSupport.idle();
        assertStarted(main, PreferencesActivity.class);
        assertAdJustShown();

        // With the server's interstitial flag off, no ad even after the interval.
        intervalPassed();
        // This is the preference the remote configuration writes from its interstitial flag, set
        // here directly.
        prefs.edit().putBoolean(app.getString(R.string.show_admob_interstitial_key), false).commit();
        drawerItem(main, R.id.nav_bookmarks);
        assertStarted(main, BookmarksActivity.class);

        // Before playback: the ad, then the play command once the started audio service runs.
        intervalPassed();
        EventBus.getDefault().register(this);
        main.findViewById(R.id.playButton).performClick();
        // The service start can come after pending looper work, so waitFor polls; peek leaves the
        // intent in place for getNextStartedService.
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        // No command may arrive before the service exists.
        assertTrue(audioCmds.isEmpty());
        // Building and creating the service with the recorded intent lets it run and post the play
        // command that waitFor waits for.
        ServiceController<AudioService> audio = Robolectric.buildService(AudioService.class, service).create();
        waitFor(() -> !audioCmds.isEmpty());
        assertEquals(AudioCmd.CMD_NEW_AUDIO, audioCmds.get(0).cmd);
        assertAdJustShown();
        // Destroying the service ends its work so it does not outlive the test.
        audio.destroy();
    }

    @Test
    public void j42_noAdsWhileAdsAreBlocked() {
        SuraListActivity home = JobTestSupport.startHome();
        // Ads are blocked after home is up and before the reader opens, so the timestamp stays 0
        // through the reader and the bookmarks item.
        Constants.blockAds = true;
        MainActivity main = openReader(home);
        assertEquals(0, prefs.getLong(LAST_SHOWN, 0));
        ViewGroup container = main.findViewById(R.id.ad_view_container);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
        drawerItem(main, R.id.nav_bookmarks);
        assertStarted(main, BookmarksActivity.class);
        assertEquals(0, prefs.getLong(LAST_SHOWN, 0));
    }

    // ---------------------------------------------------------------- J43 remove ads

    @Test
    public void j43_purchaseFlowLeavesAdsWhenThePurchaseCannotBeVerified() throws Exception {
        // A subscription signed by some key: the app holds no key that verifies it.
        BillingClient.testPurchases.add(signedPurchase());
        // The fake billing client already holds the purchase when home starts, yet the remove-ads
        // text is still shown.
        SuraListActivity home = JobTestSupport.startHome();
        View removeAdsTxt = home.findViewById(R.id.removeAdsTxt);
        assertEquals(View.VISIBLE, removeAdsTxt.getVisibility());

        FloatingNavigationView fab = home.findViewById(R.id.fab);
        // Triggers the home menu item directly, without opening the floating menu.
        fab.getMenu().performIdentifierAction(R.id.nav_remove_ads, 0);
        JobTestSupport.idle();
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("removeAdsDialog");
        assertNotNull(dialog);
        String price = ((TextView) dialog.getView().findViewById(R.id.removeAdsPrice)).getText().toString();
        // The pattern allows either decimal separator and any currency text around 1.99.
        assertTrue(price, price.matches("Price: .*1[.,]99.*"));

        dialog.getView().findViewById(R.id.removeAdsSubscribe).performClick();
        JobTestSupport.idle();
        // The unverifiable purchase leaves ads on: blockAds stays false and both remove-ads
        // entries stay visible.
        assertFalse(Constants.blockAds);
        assertEquals(View.VISIBLE, removeAdsTxt.getVisibility());
        assertTrue(fab.getMenu().findItem(R.id.nav_remove_ads).isVisible());
    }

    // ---------------------------------------------------------------- J44 remote configuration

    @Test
    public void j44_remoteConfigurationIsFetchedDecodedAndStored() throws Exception {
        File root = tmp.newFolder("content");
        // Paths under the root match the request paths under the server's base URL. The reciters
        // are given as Beta then alpha; the expected order, alpha first, holds only for a sort by
        // name that ignores case.
        put(root, "example-user/svr/master/audio", b64("[{\"key\":\"B_rec\",\"name\":\"Beta\",\"arabicname\":\"b\",\"url\":\"http://h/b\"},"
                + "{\"key\":\"A_rec\",\"name\":\"alpha\",\"arabicname\":\"a\",\"url\":\"http://h/a\"}]"));
        // Three translations; the zz one has no known language and is dropped, leaving two,
        // ordered en then fr by code.
        put(root, "example-user/svr/master/trans", b64("[{\"url\":\"http://h/fr.y.txt\",\"translator\":\"Y\",\"filename\":\"fr.y\"},"
                + "{\"url\":\"http://h/zz.n.txt\",\"translator\":\"N\",\"filename\":\"zz.n\"},"
                + "{\"url\":\"http://h/en.x.txt\",\"translator\":\"X\",\"filename\":\"en.x\"}]"));
        // A duration of 15 lies inside the allowed range and is stored as the interval unchanged;
        // the product id is the built-in one.
        put(root, "quran/Ads/info.php", b64("{\"duration\":15,\"enable_ironSource\":false,"
                + "\"enable_admob_interstitials\":true,\"remove_ads_id\":\"" + Constants.REMOVE_ADS_SUBSCRIPTIONS_IDS[0] + "\"}"));

        // The home screen is left and reopened before the network comes back.
        SuraListActivity home = JobTestSupport.startHome();
        // The pause and resume run before serve, so any fetch they start runs before this server
        // exists.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        serve(root);
        connectionAppears();
        // All three keys are written by the fetch, so waiting for them means reciters,
        // translations and ad settings have all arrived.
        waitFor(() -> prefs.contains(app.getString(R.string.last_base64_reciters_key))
                && prefs.contains(app.getString(R.string.last_base64_translations_key))
                && prefs.contains(app.getString(R.string.interstitial_interval_key)));

        // Reciters sorted by name after the synthetic voice; translations with a known language, by code.
        ArrayList<Reciter> reciters = ReciterHelper.getInstance(app).getReciters();
        assertEquals(3, reciters.size());
        // Index 0 is the synthetic voice, so fetched reciters start at index 1.
        assertTrue(reciters.get(0).isTTS());
        assertEquals("A_rec", reciters.get(1).getKey());
        assertEquals("B_rec", reciters.get(2).getKey());
        assertEquals(2, TranslationHelper.AVAILABLE_TRANSLATIONS.size());
        assertEquals("en", TranslationHelper.AVAILABLE_TRANSLATIONS.get(0).getLangCode());
        // A freshly fetched translation list sets the flag that offers the new-translations
        // dialog.
        assertTrue(prefs.getBoolean(app.getString(R.string.show_new_translations_available_dialog_key), false));
        // Compared as floats with a delta of 0, so the stored value must be exactly 15.
        assertEquals(15f, prefs.getFloat(app.getString(R.string.interstitial_interval_key), 0), 0);
        assertFalse(prefs.getBoolean(app.getString(R.string.show_ironsource_key), true));
        assertTrue(prefs.getBoolean(app.getString(R.string.show_admob_interstitial_key), false));
    }

    @Test
    public void j44_failedFetchFallsBackToStoredValues() throws Exception {
        // Lists stored by an earlier run; this run's server has no lists and odd ad settings.
        String reciters = b64("[{\"key\":\"Stored_rec\",\"name\":\"Stored\",\"arabicname\":\"x\",\"url\":\"http://h/r\"}]");
        String translations = b64("[{\"url\":\"http://h/de.stored.txt\",\"translator\":\"T\",\"filename\":\"de.stored\"}]");
        prefs.edit().putString(app.getString(R.string.last_base64_reciters_key), reciters)
                .putString(app.getString(R.string.last_base64_translations_key), translations).commit();
        File root = tmp.newFolder("content");
        // Only the ad settings file exists, so the reciter and translation requests find nothing
        // to serve.
        put(root, "quran/Ads/info.php", b64("{\"duration\":100,\"enable_ironSource\":true,"
                + "\"enable_admob_interstitials\":false,\"remove_ads_id\":\"other.id\"}"));

        JobTestSupport.startHome();
        serve(root);
        connectionAppears();
        // AVAILABLE_TRANSLATIONS is null until a list is loaded, so the check waits for it and for
        // the ad settings.
        waitFor(() -> TranslationHelper.AVAILABLE_TRANSLATIONS != null
                && prefs.contains(app.getString(R.string.interstitial_interval_key)));

        assertEquals("de", TranslationHelper.AVAILABLE_TRANSLATIONS.get(0).getLangCode());
        assertEquals("Stored_rec", ReciterHelper.getInstance(app).getReciters().get(1).getKey());
        // Falling back to a stored list does not set the new-translations flag.
        assertFalse(prefs.getBoolean(app.getString(R.string.show_new_translations_available_dialog_key), false));
        // The interval is kept within 5..60 minutes and an unknown product id gives the built-in one.
        assertEquals(60f, prefs.getFloat(app.getString(R.string.interstitial_interval_key), 0), 0);
        assertEquals(Constants.REMOVE_ADS_SUBSCRIPTIONS_IDS[0], prefs.getString(app.getString(R.string.remove_ads_id_key), ""));
    }

    @Test
    public void j44_errorPageInsteadOfTheListFallsBackToTheStoredList() throws Exception {
        String translations = b64("[{\"url\":\"http://h/de.stored.txt\",\"translator\":\"T\",\"filename\":\"de.stored\"}]");
        prefs.edit().putString(app.getString(R.string.last_base64_translations_key), translations).commit();
        File root = tmp.newFolder("content");
        // A page served with 200 whose text is not base64 (29 letters, so not even whole groups of four).
        put(root, "example-user/svr/master/trans", "Service Temporarily Unavailable");

        JobTestSupport.startHome();
        serve(root);
        connectionAppears();
        // The text is not base64, yet the stored list is still loaded, so the decode failure falls
        // back like a failed fetch.
        waitFor(() -> TranslationHelper.AVAILABLE_TRANSLATIONS != null);

        assertEquals("de", TranslationHelper.AVAILABLE_TRANSLATIONS.get(0).getLangCode());
    }

    // ---------------------------------------------------------------- J45 push

    @Test
    public void j45_pushRegistrationFollowsTheSettingAndMessagesOpenTheReader() throws Exception {
        SuraListActivity home = JobTestSupport.startHome();
        ComponentName push = new ComponentName(app, PushMessageService.class);
        PackageManager pm = app.getPackageManager();
        // After home starts, the push service is enabled and both topics are subscribed.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(push));
        assertTrue(topics().contains(app.getString(R.string.firebase_topic_receive_global_push)));
        assertTrue(topics().contains(app.getString(R.string.firebase_topic_receive_package_push)));

        // Switched off in the settings: unsubscribed and the service disabled when leaving them.
        ((FloatingNavigationView) home.findViewById(R.id.fab)).getMenu().performIdentifierAction(R.id.nav_prefs, 0);
        Intent settings = shadowOf(home).getNextStartedActivity();
        // The settings intent recorded by home is started as a real PreferencesActivity so its
        // preference fragment and listeners exist.
        ActivityController<PreferencesActivity> prefsScreen = Robolectric.buildActivity(PreferencesActivity.class, settings).setup();
        JobTestSupport.idle();
        // The settings screen uses the framework PreferenceFragment, so it is found through the
        // framework fragment manager.
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment)
                prefsScreen.get().getFragmentManager().findFragmentById(R.id.prefs_container);
        ((android.preference.TwoStatePreference) fragment.findPreference(app.getString(R.string.show_push_notif_key))).setChecked(false);
        // Pausing the settings screen is what applies the switched-off setting: the service is
        // disabled and every topic dropped.
        prefsScreen.pause();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(push));
        // topics reads the subscribed set by reflection.
        assertTrue(topics().isEmpty());

        // A message with an ayat: the notification opens the reader at that sura.
        PushMessageService service = Robolectric.buildService(PushMessageService.class).create().get();
        Bundle data = new Bundle();
        data.putString("title", "Verse");
        data.putString("message", "Read this");
        // open_ayat 2:255 names sura 2, so the reader opens on page 1; the ayat number is not
        // checked here.
        data.putString("open_ayat", "2:255");
        // The notification's saved intent launches the reader as a tap would.
        MainActivity reader = Robolectric.buildActivity(MainActivity.class, tapNotification(service, data)).setup().get();
        JobTestSupport.idle();
        assertEquals(1, ((ViewPager) reader.findViewById(R.id.viewpager)).getCurrentItem());

        // A message with a URL: the reader opens it in the browser.
        data = new Bundle();
        data.putString("open_url", "https://example.org/news");
        reader = Robolectric.buildActivity(MainActivity.class, tapNotification(service, data)).setup().get();
        // The reader opens the URL at once with an ACTION_VIEW intent.
        Intent browser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news", browser.getDataString());
    }

    // ---------------------------------------------------------------- J46-J49

    @Test
    public void j46_shareTheApp() {
        SuraListActivity home = JobTestSupport.startHome();
        homeItem(home, R.id.nav_share_app);
        // chosen checks the chooser and unwraps the intent inside it.
        Intent shared = chosen(shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(app.getString(R.string.invitation_message), shared.getStringExtra(Intent.EXTRA_TEXT));

        MainActivity main = openReader(home);
        drawerItem(main, R.id.nav_share_app);
        shared = chosen(shadowOf(main).getNextStartedActivity());
        // From the reader the shared text ends with the app's store address built from its package
        // name.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @Test
    public void j47_contactByMail() {
        SuraListActivity home = JobTestSupport.startHome();
        homeItem(home, R.id.nav_contact);
        // A confirmation dialog comes first; only its positive button starts the mail chooser.
        clickPositive();
        Intent mail = chosen(shadowOf(home).getNextStartedActivity());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.dimach_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject wraps the app name and the version, build and API level of the running
        // environment in triple asterisks.
        assertEquals("***" + app.getString(R.string.app_name) + " (v.1.0 build 1 API 35)***", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void j48_companionAppsOtherAppsAndOldEdition() {
        SuraListActivity home = JobTestSupport.startHome();
        homeItem(home, R.id.nav_other_apps);
        // Other apps opens a store search directly; the old edition needs confirmation first.
        assertEquals("market://search?q=pub:example.publisher", shadowOf(home).getNextStartedActivity().getDataString());
        homeItem(home, R.id.nav_old_version);
        clickPositive();
        assertEquals("market://details?id=com.selvario.quran_alkareem", shadowOf(home).getNextStartedActivity().getDataString());

        MainActivity main = openReader(home);
        // Not installed: the store page is offered.
        shadowOf(main).clickMenuItem(R.id.action_duaas);
        clickPositive();
        assertEquals("market://details?id=com.selvario.duaas", shadowOf(main).getNextStartedActivity().getDataString());
        // Installed: it is launched.
        ComponentName rabbana = new ComponentName("com.selvario.rabbana", "com.selvario.rabbana.Start");
        // Registering an activity with a launcher filter for the rabbana package makes it look
        // installed, so its launch intent resolves to this component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(rabbana);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(rabbana, launcher);
        shadowOf(main).clickMenuItem(R.id.action_rabbanas);
        assertEquals(rabbana, shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void j49_socialPage() {
        MainActivity main = openReader(JobTestSupport.startHome());
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The header image asks for confirmation before opening the page in a VIEW intent.
        nav.getHeaderView(0).findViewById(R.id.fbImg).performClick();
        clickPositive();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.facebook.com/ExamplePage", page.getDataString());
    }

    // ---------------------------------------------------------------- J50 rating

    @Test
    public void j50_ratingPromptWhenConditionsAreMet() throws Exception {
        JobTestSupport.startHome();
        // On the first start conditions are not met, so no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // Six days and five launches later.
        SharedPreferences rate = app.getSharedPreferences("androidrate_pref_file", Context.MODE_PRIVATE);
        rate.edit().putLong("androidrate_install_date", System.currentTimeMillis() - 6 * 86400000L)
                .putInt("androidrate_launch_times", 5).commit();
        JobTestSupport.startHome();
        assertTrue(com.vorlonsoft.android.rate.AppRate.with(app).isShowingRateDialog());
    }

    // ---------------------------------------------------------------- helpers

    /** Delivers the message and returns the intent of the one notification it shows. */
    private Intent tapNotification(PushMessageService service, Bundle data) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing earlier notifications makes the count of one refer to this message alone.
        nm.cancelAll();
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The shadow PendingIntent gives back the Intent it was built from, which callers launch
        // as a tap would.
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    private MainActivity openReader(SuraListActivity home) {
        // Row 0 of the home list is sura 1; follow starts the reader from the intent home
        // recorded.
        JobTestSupport.tapRow(home.findViewById(R.id.recyclerView), 0);
        MainActivity main = JobTestSupport.follow(home, MainActivity.class);
        JobTestSupport.idle();
        return main;
    }

    private void drawerItem(MainActivity main, int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Unlike homeItem this does not idle, so a caller can see whether a start happened at once
        // or waits, as the ad test does.
        nav.getMenu().performIdentifierAction(id, 0);
    }

    private void homeItem(SuraListActivity home, int id) {
        ((FloatingNavigationView) home.findViewById(R.id.fab)).getMenu().performIdentifierAction(id, 0);
        JobTestSupport.idle();
    }

    private static void assertStarted(android.app.Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // Only the class name is compared, not the package of the component.
        assertEquals(expected.getName(), next.getComponent().getClassName());
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void clickPositive() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The app shows both platform and AppCompat alert dialogs; any other latest dialog fails
        // the cast.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        else ((androidx.appcompat.app.AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobTestSupport.idle();
    }

    private void assertAdJustShown() {
        // Shown within the last 60000 ms, one minute.
        assertTrue(System.currentTimeMillis() - prefs.getLong(LAST_SHOWN, 0) < 60000);
    }

    private void intervalPassed() {
        // 61 * 60000 = 3,660,000 ms, 61 minutes back, past the 60-minute upper bound on the
        // interval.
        prefs.edit().putLong(LAST_SHOWN, System.currentTimeMillis() - 61 * 60000L).commit();
    }

    private void placeSura1Audio() throws Exception {
        // Each listed path gets its folders created and 2000 zero bytes written.
        for (String path : AudioHelper.getInstance(app).getAyatsFilePaths(app, 1)) {
            File f = new File(path);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(new byte[2000]);
            }
        }
    }

    private static void put(File root, String path, String text) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        // Text is written as UTF-8, the encoding b64 also uses.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private void serve(File root) throws Exception {
        // The server is started on the folder with port argument 0 and its base URL is read back
        // from it.
        server = ContentServer.start(root, 0);
        // The base URL is published as the content.server.base system property.
        System.setProperty("content.server.base", server.getBaseUrl());
    }

    private void connectionAppears() {
        // The connectivity broadcast, followed by idling, triggers the fetch the tests wait for.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        JobTestSupport.idle();
    }

    private static String b64(String json) {
        // NO_WRAP keeps the encoded text on one line, without line breaks.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static Purchase signedPurchase() throws Exception {
        // A purchase in the purchased state, not yet acknowledged, with a fixed token.
        String json = "{\"purchaseToken\":\"t1\",\"purchaseState\":1,\"acknowledged\":false}";
        // A new RSA key pair is made on each call, so no key the app holds verifies the
        // SHA1withRSA signature.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(json.getBytes(StandardCharsets.UTF_8));
        return new Purchase(json, Base64.encodeToString(sig.sign(), Base64.NO_WRAP));
    }

    @SuppressWarnings("unchecked")
    private static Set<String> topics() throws Exception {
        // Reads a private field named topics of the FirebaseMessaging instance by reflection.
        Field f = FirebaseMessaging.class.getDeclaredField("topics");
        f.setAccessible(true);
        return (Set<String>) f.get(FirebaseMessaging.getInstance());
    }
}
