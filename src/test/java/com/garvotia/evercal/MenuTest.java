/*
 * Exercises the main activity's options menu and what it opens: about, changelog, share, rate, the
 * event log sent to crash keys and analytics, and the debug items. Each test launches through
 * TestApp and picks France. Started intents are popped from the Robolectric shadow one at a time,
 * and activities are added to the shadow package manager so that intent resolution finds or misses
 * a handler. Crashlytics and FirebaseAnalytics here expose their recorded keys, exceptions and
 * events as static fields, which are cleared before each test. The static PRODUCTION flag is
 * restored after each test because the debug tests turn it off.
 */
package com.garvotia.evercal;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import app.ui.ShareNoActionDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Query suffix shared by the market and web addresses of the app's store page.
     */
    private static final String ID = "?id=com.garvotia.evercal";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Set by share so a test can also read the chooser's own EXTRA_INTENT beside its initial
     * intents.
     */
    private Intent chooser;

    /**
     * Resetting the static recorders keeps counts such as the frequency checks local to each test.
     */
    @Before public void clearReports() {
        Crashlytics.keys.clear();
        Crashlytics.loggedExceptions.clear();
        FirebaseAnalytics.instance = null;
    }

    @After public void production() { MainApplication.PRODUCTION = true; }

    private void start() {
        controller = TestApp.launch();
        activity = controller.get();
        TestApp.pickCountry(activity, Country.FR);
    }

    /**
     * Each call pops the next started intent, or null when none is left, so successive calls read
     * launches in order.
     */
    private Intent next() { return shadowOf(activity).getNextStartedActivity(); }

    /** Installs an app whose activity answers the filter. */
    private void install(String pkg, IntentFilter filter) {
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(c);
        // Implicit intents sent with startActivity carry CATEGORY_DEFAULT, so a filter without it
        // would never match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(c, filter);
    }

    private static IntentFilter view(String scheme) {
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addDataScheme(scheme);
        return f;
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Pair<String, Bundle> e : FirebaseAnalytics.instance.events) actions.add(e.second.getString("action"));
        return actions;
    }

    private boolean debugVisible() {
        // Invalidating and idling rebuilds the menu, so its visibility reflects the current
        // PRODUCTION flag.
        activity.invalidateOptionsMenu();
        TestApp.idle();
        return shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_debug).isVisible();
    }

    @Test public void aboutShowsVersionMailsAndPolicy() throws Exception {
        start();
        TestApp.menu(activity, R.id.menu_item_about);
        FragmentAbout about = (FragmentAbout) TestApp.dialog(activity, "about_fragment");
        assertEquals("EverCal, version 2.0\nBuilt by Garvotia", about.mAppName.getText().toString());
        String mail = "mailto:evercal@example.com?subject=EverCal%20";
        String[] data = {mail + "Feedback&body=Feedback%3A%20", mail + "Bug%20report&body=Please%20describe"
                + "%20the%20bug%20and%20the%20steps%20that%20lead%20to%20it%3A"};
        // Pass 0 presses feedback and pass 1 bug report; each sends a SENDTO intent wrapped in a
        // chooser, with the subject and body percent-encoded in the mailto data.
        for (int i = 0; i < 2; i++) {
            (i == 0 ? about.mEmail : about.mReportBug).performClick();
            Intent chooser = next();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SENDTO, send.getAction());
            assertEquals(data[i], send.getDataString());
        }
        about.mPrivPoli.performClick();
        Intent policy = next();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get().findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacy_policy.html", url);
        Scanner html = new Scanner(activity.getAssets().open(url.substring(22))).useDelimiter("\\A");
        assertTrue(html.next().contains("EverCal privacy policy"));
    }

    @Test public void changelogMarkersBecomeHtml() {
        start();
        TestApp.menu(activity, R.id.menu_item_about);
        ((FragmentAbout) TestApp.dialog(activity, "about_fragment")).mChangeLog.performClick();
        TestApp.idle();
        FragmentChangelog log = (FragmentChangelog) TestApp.dialog(activity, "changelog_fragment");
        String html = "<div class='title'>EverCal</div>\n<div class='subtitle'>Version 2.0</div>\n"
                + "<div class='freetext'>Rates, discounts and tip in one calculator.</div>\n<div class='list'><ul>\n"
                + "<li>Several taxes and discounts at once</li>\n<li>Article list with a running total</li>\n"
                + "<li>Show 4 decimals</li>\n</ul></div>\n<div class='subtitle'>Version 1.0</div>\n<div class='list'><ol>\n"
                + "<li>Sales tax and VAT for every country</li>\n<li>Reverse: from the total back to the price</li>\n</ol></div>\n";
        // The same HTML is loaded into the WebView and returned by loadChangelogHtml: headings and
        // free text become divs, and each run of list items shares one ul or ol block.
        assertEquals(html, shadowOf(log.mWebView).getLastLoadDataWithBaseURL().data);
        assertEquals(html, log.loadChangelogHtml());
        // a change of list kind closes the open list first
        log.openList(FragmentChangelog.ListType.UNORDERED);
        log.openList(FragmentChangelog.ListType.ORDERED);
        // The first closeList ends the ol block; the second adds nothing, since no list is open,
        // so the text ends with a single closing ol.
        log.closeList();
        log.closeList();
        assertTrue(log.htmlBuilder.toString().endsWith("</ol></div>\n<div class='list'><ul>\n</ul></div>\n<div class='list'><ol>\n</ol></div>\n"));
    }

    /** Installs apps that take shared text, then shares: the apps offered, by package. */
    private Map<String, Intent> share(String... apps) throws Exception {
        // Each package gets a plain-text SEND filter; the per-app intents come from
        // EXTRA_INITIAL_INTENTS and are keyed by package so tests can look them up.
        for (String pkg : apps) install(pkg, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        TestApp.menu(activity, R.id.menu_item_share);
        chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Map<String, Intent> offered = new HashMap<>();
        for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
            offered.put(((Intent) p).getComponent().getPackageName(), (Intent) p);
        return offered;
    }

    @Test public void shareOffersTheAppsFoundOrSaysNone() throws Exception {
        start();
        TestApp.menu(activity, R.id.menu_item_share);
        // With no app that accepts shared text, share shows ShareNoActionDialog and starts
        // nothing.
        assertTrue(TestApp.dialog(activity, "sharemsg_fragment") instanceof ShareNoActionDialog);
        assertNull(next());
        String[] apps = {"com.twitter.android", "com.facebook.katana", "com.android.mms", "com.google.android.gm",
                "com.android.email", "org.example.notes"};
        Map<String, Intent> offered = share(apps);
        // Only the first four packages get entries of their own; the plain email package is
        // instead the target of the chooser's main intent, sent as message/rfc822, and the last
        // package is not offered.
        assertEquals(new HashSet<>(asList(apps).subList(0, 4)), offered.keySet());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.email", email.getPackage());
        assertEquals("message/rfc822", email.getType());
    }

    @Test public void shareTextSuitsEachApp() throws Exception {
        start();
        Map<String, Intent> offered = share("com.twitter.android", "com.facebook.katana", "com.google.android.gm");
        String subject = "EverCal - tax, discount and tip calculator";
        String link = "https://play.google.com/store/apps/details" + ID;
        Intent gm = offered.get("com.google.android.gm"), twitter = offered.get("com.twitter.android");
        // The mail package gets a subject and a multi-line body, one package gets the text on one
        // line, and the other gets only the store link.
        assertEquals("message/rfc822", gm.getType());
        assertEquals(subject, gm.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Hi, \n\nHave a look at " + subject + ": \n\n" + link + " \n\nEnjoy!", gm.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", twitter.getType());
        assertEquals("Hi, Have a look at " + subject + ": " + link + " Enjoy!", twitter.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(link, offered.get("com.facebook.katana").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test public void rateOpensTheStorePage() {
        start();
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves, so the rate fallback runs as it would on a device without a handler.
        shadowOf(activity.getApplication()).checkActivities(true);
        install("com.android.vending", view("market"));
        TestApp.menu(activity, R.id.menu_item_rate);
        Intent store = next();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details" + ID, store.getDataString());
    }

    @Test public void rateFallsBackToTheWebThenGivesUp() {
        start();
        shadowOf(activity.getApplication()).checkActivities(true);
        TestApp.menu(activity, R.id.menu_item_rate);
        assertNull(next());
        // Both attempts fail, first market and then http; each is logged as an exception and as an
        // "anfe" action, and no activity starts.
        assertEquals(2, Crashlytics.loggedExceptions.size());
        assertTrue(actions().containsAll(asList("anfe with market://rateapp from", "anfe with http://rateapp from")));
        // Once an http handler is installed, the same menu item opens the web page of the store
        // listing.
        install("org.example.browser", view("http"));
        TestApp.menu(activity, R.id.menu_item_rate);
        assertEquals("http://play.google.com/store/apps/details" + ID, next().getDataString());
    }

    @Test public void userStepsReachCrashKeysAndAnalytics() {
        start();
        TestApp.menu(activity, R.id.menu_item_about);
        // The crash key value is a right-aligned sequence number followed by the category and
        // action, and the matching analytics event is SELECT_CONTENT with those two fields.
        assertTrue(Crashlytics.keys.values().stream().anyMatch(v -> v.matches(" *\\d+ UX; About clicked")));
        Pair<String, Bundle> last = FirebaseAnalytics.instance.events.get(FirebaseAnalytics.instance.events.size() - 1);
        assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, last.first);
        assertEquals("UX", last.second.getString("category"));
        assertEquals("About clicked", last.second.getString("action"));
    }

    @Test public void eventRingKeeps64AndSilentEventsStopAt5ADay() throws Exception {
        start();
        MainActivity.EventLog log = activity.new EventLog();
        Crashlytics.keys.clear();
        // 70 entries go into a 64-slot ring, so e0 to e5 are overwritten and e6 is the oldest
        // left; numbers are right-aligned to five characters.
        for (int i = 0; i < 70; i++) {
            Thread.sleep(1); // entries are keyed by their millisecond
            log.add("e" + i);
        }
        assertEquals(64, Crashlytics.keys.size());
        assertEquals("    6 e6", Crashlytics.keys.values().iterator().next());
        // The slot index is the count masked with 63, so e69 sits in slot 5 and its key comes from
        // entries[5].
        assertEquals("   69 e69", Crashlytics.keys.get(log.entries[69 & 63]));

        shadowOf(activity.getApplication()).checkActivities(true);
        // Seven rate taps make seven market and seven http failures, but each action, like kinds 1
        // and 4, is recorded only five times a day.
        for (int i = 0; i < 7; i++) TestApp.menu(activity, R.id.menu_item_rate);
        for (int kind = 1; kind <= 4; kind++)
            for (int i = 0; i < 7; i++) activity.logSilentEvent("Silent exception", "kind " + kind, -1, null, kind);
        List<String> actions = actions();
        for (String action : asList("anfe with market://rateapp from", "anfe with http://rateapp from", "kind 1", "kind 4"))
            assertEquals(action, 5, Collections.frequency(actions, action));
        // Five "cap reached" actions are recorded in all.
        assertEquals(5, actions.stream().filter(a -> a.startsWith("cap reached")).count());
        // Moving dayOfYear back makes the resume see a new day and reset the counts, so the next
        // tap is recorded a sixth time.
        activity.dayOfYear--; // the counts were last reset the day before
        controller.pause().resume();
        TestApp.menu(activity, R.id.menu_item_rate);
        assertEquals(6, Collections.frequency(actions(), "anfe with market://rateapp from"));
    }

    @Test public void debugMenuOnlyOutsideProduction() {
        start();
        // The debug item is hidden while PRODUCTION is true and shown when it is false; its rotate
        // entry requests landscape.
        assertFalse(debugVisible());
        MainApplication.PRODUCTION = false;
        assertTrue(debugVisible());
        TestApp.menu(activity, R.id.menu_item_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test public void debugCrashResetAndDemoState() {
        MainApplication.PRODUCTION = false;
        start();
        // The forced crash escapes the menu call with its message unchanged.
        RuntimeException crash = assertThrows(RuntimeException.class, () -> TestApp.menu(activity, R.id.menu_item_forcecrash));
        assertEquals("This is a crash", crash.getMessage());

        // Reset loads a demo state: a single zero tax, a 0.5 discount, decimals shown, location
        // and reverse off, and a fixed long value in the price line.
        TestApp.menu(activity, R.id.menu_item_reset);
        assertEquals(1, activity.getTax().getCount());
        assertEquals(0, activity.getTax().getLines().get(0).getRate().signum());
        assertEquals(0, new java.math.BigDecimal("0.5").compareTo(activity.getDiscount().getLine(0).getRate()));
        assertTrue(activity.isShowDecimals() && !activity.isDisplocShowable() && !activity.isReverse());
        assertEquals("25364762565266836586686648.5930", activity.getPriceLine().mTailEdit.getText().toString());

        // Factory reset empties the prefs and they stay empty through destroy, so the next launch
        // asks for a country again.
        TestApp.menu(activity, R.id.menu_item_facreset);
        assertTrue(activity.prefs.getAll().isEmpty());
        controller.pause().stop().destroy();
        assertTrue(activity.prefs.getAll().isEmpty());
        activity = TestApp.launch().get();
        assertNotNull(TestApp.dialog(activity, "country_fragment"));
    }
}
