/*
 * Checks the in-app purchase menu actions and the hidden unlock gesture of MainActivity under
 * Robolectric. Tests that need Play services install the PlayServices shadow through @Config and
 * set its static result, which reset() returns to SUCCESS before each test. standIn() must
 * register the InAppBillingStandIn binder before the activity launches, so the app's bind at
 * startup finds it. Outcomes are read from the activity's recorded analytics events through
 * lastError, from dialogs found by fragment tag, and from the visibility of the upgrade menu item.
 */
package com.garvotia.evercal;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 (upgrade, donate, consume) and 19 (unlock), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /** Play services as the test sets them (Robolectric alone reports them missing). */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        /**
         * Static, so it is shared by every test in the run; reset() restores it before each test,
         * and one test changes it partway through so that later calls see Play services as
         * unavailable.
         */
        static int result;
        /**
         * Ignores the context and returns whatever ConnectionResult code the test last stored.
         */
        @Implementation public int isGooglePlayServicesAvailable(Context context) { return result; }
    }

    /** Registers the billing stand-in as the store's billing service; call before launching. */
    static InAppBillingStandIn standIn() {
        InAppBillingStandIn s = new InAppBillingStandIn();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingStandIn.class.getName()), s.onBind(null));
        // The same object backs the bound binder, so the test can seed owned items on it before
        // launch and inspect its owned map afterwards.
        return s;
    }

    @Before public void reset() {
        // Drops any analytics instance left by an earlier test, so lastError only sees events from
        // this test.
        FirebaseAnalytics.instance = null;
        PlayServices.result = ConnectionResult.SUCCESS;
    }

    private static String lastError(MainActivity a) {
        // Walks the events from newest to oldest and returns the first "exception" string, which
        // is the most recent error logged; with none it returns "", so a failing contains() check
        // reports an empty message.
        for (int i = a.analytics.events.size() - 1; i >= 0; i--) {
            String e = a.analytics.events.get(i).second.getString("exception");
            if (e != null) return e;
        }
        return "";
    }

    /** Answers OK in the dialog shown under the tag and returns its title. */
    private static String ok(MainActivity a, String tag) {
        DialogFragment d = (DialogFragment) TestApp.dialog(a, tag);
        assertNotNull(tag, d);
        // The cast and the alertTitle lookup assume the fragment builds a support AlertDialog.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) d.getDialog();
        String title = ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
        dialog.getButton(BUTTON_POSITIVE).performClick();
        // Lets the work posted by the click, such as dismissal or a follow-up dialog, run before
        // the caller asserts.
        TestApp.idle();
        return title;
    }

    private static boolean upgradeOffered(MainActivity a) { return a.getToolbar().getMenu().findItem(R.id.menu_item_upgrade).isVisible(); }

    /**
     * Each tap is a click on the home menu item; the unlock tests depend on these taps arriving in
     * quick succession.
     */
    private static void home(MainActivity a, int taps) { for (int i = 0; i < taps; i++) TestApp.menu(a, android.R.id.home); }

    /** The app's inventory query again, as when the store's answer arrives. */
    static void requery(MainActivity a) { a.mBillingService.queryInventory(a.inventoryListener); TestApp.idle(); }

    @Test public void upgradeJob() {
        // No PlayServices shadow is installed here, and the test expects each of the three
        // purchase actions to show the gplaynotok dialog instead of starting a purchase.
        MainActivity a = EditTest.dismissShowcase(TestApp.start(Country.FR));
        assertTrue(upgradeOffered(a));
        for (int id : new int[] {R.id.menu_item_upgrade, R.id.menu_item_donate, R.id.menu_item_consume}) {
            TestApp.menu(a, id);
            // Each dialog is answered before the next action, because ok() finds it by tag.
            assertEquals(a.getString(R.string.dialog_gplayok_title), ok(a, "gplaynotok_fragment"));
        }
        assertFalse(a.isUpgraded());
        assertNull("no purchase launched", a.developerPayload);
    }

    @Test @Config(shadows = PlayServices.class)
    public void ownedUpgradeConsumeUnpaidPurchaseAndPayloadCheck() {
        InAppBillingStandIn store = standIn();
        // Seeded before launch so the startup inventory query already sees an owned upgrade whose
        // payload is "earlier".
        store.addOwnedItem("upgrade", "earlier");
        MainActivity a = EditTest.dismissShowcase(TestApp.start(Country.FR));
        // At this point no developerPayload has been generated, and the test expects the owned
        // item to count as an upgrade anyway.
        assertTrue(a.isUpgraded());
        assertFalse(upgradeOffered(a));
        TestApp.menu(a, R.id.menu_item_consume);
        assertFalse(a.isUpgraded());
        // Consuming is expected to remove the item from the store's owned map, not only to clear
        // the app's flag.
        assertTrue(store.owned.isEmpty());
        assertTrue(upgradeOffered(a));

        TestApp.menu(a, R.id.menu_item_upgrade);
        // The attempt creates a payload even though the store's answer, logged as an exception,
        // prevents the purchase from going ahead.
        assertNotNull(a.developerPayload);
        assertTrue(lastError(a), lastError(a).contains("Unable to buy upgrade (response: 4:"));
        Bundle paid = new Bundle();
        paid.putString("INAPP_PURCHASE_DATA", "{\"productId\":\"upgrade\",\"developerPayload\":\"" + a.developerPayload + "\"}");
        // The result carries the matching payload, but the failed buy left no pending purchase
        // flow, so the test expects it to be ignored.
        a.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtras(paid));
        assertFalse("no purchase flow is pending", a.isUpgraded());
        TestApp.menu(a, R.id.menu_item_donate);
        assertTrue(lastError(a), lastError(a).contains("Unable to buy test_donate_099"));

        store.addOwnedItem("upgrade", "forged");
        // An owned upgrade whose payload differs from developerPayload must not upgrade the app;
        // the matching payload below does.
        requery(a);
        assertFalse("payload differs", a.isUpgraded());
        store.addOwnedItem("upgrade", a.developerPayload);
        requery(a);
        assertTrue(a.isUpgraded());

        // From here Play services report as unavailable, and donating is expected to show an error
        // toast instead of the gplaynotok dialog.
        PlayServices.result = ConnectionResult.API_UNAVAILABLE;
        TestApp.menu(a, R.id.menu_item_donate);
        assertEquals(a.getString(R.string.toast_gplay_error), ShadowToast.getTextOfLatestToast());
        assertNull(TestApp.dialog(a, "gplaynotok_fragment"));
    }

    @Test @Config(shadows = PlayServices.class)
    public void withoutBillingServiceTheAppStaysLocked() {
        // No binder is registered in this test, so the bind finds no billing service and the
        // inventory stays null.
        MainActivity a = EditTest.dismissShowcase(TestApp.start(Country.FR));
        assertFalse(a.isUpgraded());
        assertNull(a.inventory);
        TestApp.menu(a, R.id.menu_item_consume);
        assertEquals("Error fetching inventory; can't consume.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        TestApp.menu(a, R.id.menu_item_upgrade);
        // The buy fails with the billing-unavailable response and logs it, and the app stays
        // locked.
        assertTrue(lastError(a), lastError(a).contains("3:Billing unavailable"));
        assertFalse(a.isUpgraded());
    }

    @Test public void unlockJob() {
        MainActivity a = EditTest.dismissShowcase(TestApp.start(Country.FR));
        // Seven quick home taps unlock the app, and unlocking also counts as an upgrade.
        home(a, 7);
        assertTrue(a.isUnlocked());
        assertTrue(a.isUpgraded());
        assertEquals("App upgraded until device restart.", ok(a, "locked_fragment"));
    }

    @Test public void unlockNeedsSevenTapsWithinTwoSecondsTogglesAndEndsWithRestart() throws InterruptedException {
        ActivityController<MainActivity> c = TestApp.launch();
        MainActivity a = c.get();
        TestApp.pickCountry(a, Country.FR);
        EditTest.dismissShowcase(a);
        home(a, 6);
        // 2100 ms is beyond the two-second window, so the seventh tap starts a new count instead
        // of completing the first.
        Thread.sleep(2100);
        home(a, 1);
        assertFalse("too slow", a.isUnlocked());
        home(a, 7);
        assertTrue(a.isUnlocked());
        ok(a, "locked_fragment");
        assertFalse(upgradeOffered(a));
        // A second run of seven taps toggles the state back, which removes both the unlock and the
        // upgrade.
        home(a, 7);
        assertFalse(a.isUnlocked());
        assertFalse(a.isUpgraded());
        assertEquals("App downgraded.", ok(a, "locked_fragment"));
        // Unlocks again, so the relaunch below shows that a new activity starts locked even right
        // after an unlock.
        home(a, 7);
        c.pause().stop();
        assertFalse(TestApp.launch().get().isUnlocked());
    }
}
