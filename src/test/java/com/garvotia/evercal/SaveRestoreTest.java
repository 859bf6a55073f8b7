/*
 * Checks that settings and input survive a pause and relaunch, that older saved preferences are
 * migrated, that locale choices lead to the expected dialogs and restarts, and that a debuggable
 * build refuses to start. Tests write the app's SharedPreferences directly through prefs() and
 * then launch a new MainActivity through TestApp, which reads them. restart() pauses the old
 * activity first, because saving happens on pause. menuVisible rebuilds the options menu away from
 * the toolbar to read one item's visibility, and assertRestarted reads the activity the app asked
 * to start.
 */
package com.garvotia.evercal;

import static com.garvotia.evercal.StartupTest.same;
import static com.garvotia.evercal.StartupTest.tail;
import static com.garvotia.evercal.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.support.v7.app.AlertDialog;
import android.widget.PopupMenu;

import com.crashlytics.android.Crashlytics;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 14 and 20: decimal separator, save and restore; migration, locale dialogs, debuggable refusal. */
@RunWith(RobolectricTestRunner.class)
public class SaveRestoreTest {
    @Before public void clearStubs() { Crashlytics.keys.clear(); Crashlytics.loggedExceptions.clear(); }

    static SharedPreferences prefs() {
        // Uses the same name and mode as the app, so whatever is written here is what the next
        // launch reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.prefname, Context.MODE_PRIVATE);
    }

    /** Pauses the activity (it saves) and starts a new one on the same prefs. */
    static MainActivity restart(ActivityController<MainActivity> c) {
        // Only pause is called; the old activity stays alive, so a test can still inspect its
        // started intents.
        c.pause();
        return launch().get();
    }

    static boolean menuVisible(MainActivity a, int id) {
        // A fresh PopupMenu supplies an empty Menu, so the activity's own create and prepare
        // callbacks decide visibility without touching the toolbar.
        android.view.Menu m = new PopupMenu(a, a.getMainLayout()).getMenu();
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        return m.findItem(id).isVisible();
    }

    static void assertRestarted(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP shows that the app relaunched MainActivity in place of the
        // running one instead of stacking a second copy.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test public void saveRestoreJob() {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        pickCountry(a, Country.FR);
        a.getTax().getTaxLineAt(1).getHeadTitle().performClick();
        menu(a, R.id.menu_item_showdecimals);
        type(a, "220");
        a = restart(c);
        assertNull(dialog(a, "country_fragment"));
        assertEquals(Country.FR, a.getCountry());
        assertEquals(4, a.getTax().getCount());
        assertFalse(a.getTax().getTaxLineAt(0).isActive());
        assertTrue(a.getTax().getTaxLineAt(1).isActive());
        assertTrue(a.isShowDecimals() && a.isReverse());
        assertEquals("200.0000", tail(a.getPriceLine()));
    }

    @Test public void saveRestoreRules() {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        pickCountry(a, Country.CA);
        FragmentProvince f = (FragmentProvince) dialog(a, "province_fragment");
        click(f.mListView, f.adapter.getPosition(Province.SK));
        // These toggles are expected back after the restart as round taxes on, total tax hidden
        // and reverse on.
        menu(a, R.id.menu_item_roundtaxes);
        menu(a, R.id.menu_item_showtottax);
        menu(a, R.id.menu_item_reverse);
        FeatureLine d = a.getDiscount().getLine(0);
        d.getHeadTitle().performClick();
        // The 10 typed as a percentage is expected back as the rate 0.1.
        d.getPercentageValue().setText("10");
        type(a, "99");
        a = restart(c);
        assertEquals(Province.SK, a.getTax().getProv());
        // SK is one of the provinces that gets a separate PST line, so a restored SK must rebuild
        // it.
        assertNotNull(a.getTax().pstLine);
        assertTrue(a.getTax().isRoundTaxes());
        assertFalse(a.getTax().isShowTottax());
        assertTrue(a.isReverse());
        same(new BigDecimal("0.1"), a.getDiscount().getLine(0).getRate());
        assertTrue(a.getDiscount().getLine(0).isActive());
        same(new BigDecimal("99"), a.getCurrentLine().getVal());
    }

    @Test public void migratesOlderPrefs() {
        // Preferences as written by version 6: a NOT_SET country, a discount stored as the integer
        // 15, and the older compound flags.
        prefs().edit().putInt("versionCode", 6).putString("mCountry", "NOT_SET").putInt("mProgress", 15)
                .putBoolean("isActive", true).putBoolean("mAllowCmpd", true).putBoolean("mShowCmpdDialog", false).commit();
        MainActivity a = launch().get();
        assertNotNull("NOT_SET dropped: the country is asked", dialog(a, "country_fragment"));
        // mProgress 15 becomes a discount rate of 0.15, and the old compound flags map onto the
        // discount's and the tax's allow-simultaneous settings.
        same(new BigDecimal("0.15"), a.getDiscount().getLine(0).getRate());
        assertTrue(a.getDiscount().getLine(0).isActive());
        assertTrue(a.getDiscount().isAllowSimulFeat());
        assertFalse(a.getDiscount().showSimulFeatDialog);
        assertTrue(a.getTax().isAllowSimulTax());
        // The migrated keys must be removed so the migration cannot run a second time.
        assertFalse(prefs().contains("mProgress") || prefs().contains("mAllowCmpd"));
        // Version 4 is below 5, so the saved country and input are dropped: the country dialog
        // shows and the input reads zero.
        prefs().edit().clear().putInt("versionCode", 4).putString("mCountry", "FR").putString("inputText", "7").commit();
        a = launch().get();
        assertNotNull("versions before 5 start clean", dialog(a, "country_fragment"));
        same(BigDecimal.ZERO, a.getCurrentLine().getVal());
        // Makes the installed version 12, so this launch sees an update from 11, and the stored
        // false for mAllowSimulTax must survive it.
        shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).versionCode = 12;
        prefs().edit().clear().putInt("versionCode", 11).putString("mCountry", "FR").putBoolean("mAllowSimulTax", false).commit();
        assertFalse("an update after 11 keeps the choice", launch().get().getTax().isAllowSimulTax());
    }

    @Test public void debuggableBuildRefusesToRun() {
        // Sets the debuggable flag on the shared ApplicationInfo before the build; fail() throws
        // an AssertionError, which the RuntimeException catch does not catch.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            fail("a debuggable build ran");
        } catch (RuntimeException e) {
            assertEquals("Release build is debuggable", e.getMessage());
        }
    }

    @Test public void deviceLocaleChangedDialog() {
        // A saved device locale of fr_CA is expected to raise the device-locale-changed dialog and
        // reset the display locale to Locale.US.
        prefs().edit().putString("mDeviceLocale", "fr_CA").putString("mDisplayLocale", "en_CA").commit();
        MainActivity a = launch().get();
        assertNotNull(dialog(a, "devlocchanged_fragment"));
        assertEquals(Locale.US, a.getDisplayLocale());
        // Under the default qualifiers the display-locale item is hidden; decimalSeparatorJob
        // shows it under fr-rCA.
        assertFalse("not on an English device", menuVisible(a, R.id.menu_item_disploc));
        prefs().edit().putString("mDeviceLocale", "fr_CA").putString("mDisplayLocale", "fr_CA").commit();
        assertNull("no choice of the user was lost", dialog(launch().get(), "devlocchanged_fragment"));
        // A saved device locale of en_US is expected to raise no dialog and to keep the en_CA
        // display choice.
        prefs().edit().putString("mDeviceLocale", "en_US").putString("mDisplayLocale", "en_CA").commit();
        a = launch().get();
        assertNull(dialog(a, "devlocchanged_fragment"));
        assertEquals(Locale.CANADA, a.getDisplayLocale());
    }

    @Config(qualifiers = "fr-rCA")
    @Test public void decimalSeparatorJob() {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        pickCountry(a, Country.FR);
        // Under fr-CA the comma is the decimal separator, so "1,2" is 1.2; with FR's 20% rate the
        // price is 1.2 / 1.2 = 1.00, shown as "1,00".
        type(a, "1,2");
        assertEquals("1,00", tail(a.getPriceLine()));
        assertTrue(menuVisible(a, R.id.menu_item_disploc));
        menu(a, R.id.menu_item_disploc);
        assertEquals(Locale.CANADA, a.getDisplayLocale());
        // Switching the display locale makes the app start itself again; the restart below plays
        // that relaunch.
        assertRestarted(a);
        a = restart(c);
        assertEquals(Locale.CANADA, a.getDisplayLocale());
        // The display locale is now en-CA, so the period is the separator and "1.2" gives "1.00".
        type(a, "1.2");
        assertEquals("1.00", tail(a.getPriceLine()));
        menu(a, R.id.menu_item_disploc);
        // A second use of the item switches back to Canadian French.
        assertEquals(Locale.CANADA_FRENCH, a.getDisplayLocale());
    }

    @Config(qualifiers = "fr-rCA")
    @Test public void separatorOfferAfterTwelveEdits() {
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        pickCountry(a, Country.FR);
        // Each value is typed twice; the test expects only distinct edits to count, and the loop
        // stops once numEntries reaches 12.
        for (int i = 1; a.getCore().numEntries < 12; i++) {
            type(a, Integer.toString(i));
            type(a, Integer.toString(i));
        }
        assertNull("12 distinct edits", dialog(a, "disploc_fragment"));
        // The thirteenth distinct edit brings up the locale offer, which cannot be cancelled.
        type(a, "99");
        FragmentDispLoc f = (FragmentDispLoc) dialog(a, "disploc_fragment");
        assertFalse(f.isCancelable());
        f.mList.layout(0, 0, f.mList.getWidth(), f.mList.getChildAt(0).getHeight()); // a short window shows one row
        // click() builds the row from the adapter, so row 1 can be chosen even though the
        // shortened list does not lay it out; the test expects it to be en-CA.
        click(f.mList, 1);
        ((AlertDialog) f.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Locale.CANADA, a.getDisplayLocale());
        assertRestarted(a);
        a = restart(c);
        for (int i = 0; i < 14; i++) type(a, Integer.toString(i));
        // Fourteen more distinct edits after the restart would pass the threshold again, so the
        // absence of the dialog shows that the offer was recorded as made.
        assertNull("offered once", dialog(a, "disploc_fragment"));
    }
}
