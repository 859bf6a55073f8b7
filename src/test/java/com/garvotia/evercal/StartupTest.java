/*
 * Checks first start and the country, province and state pickers: which dialog appears, which tax
 * lines and rates each choice builds, and the totals that typed amounts produce. Each test
 * launches MainActivity through TestApp, answers dialogs found by fragment tag, and then reads the
 * Tax lines or the tax editor's RatesAdapter. search() sets a filter query and polls the main
 * looper until the adapter reports a change, because ArrayAdapter filtering publishes its results
 * asynchronously. tail, pct and same are shared with the other test classes.
 */
package com.garvotia.evercal;

import static com.garvotia.evercal.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.support.v7.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1-4: start, country, province, state, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Before public void clearStubs() { Crashlytics.keys.clear(); Crashlytics.loggedExceptions.clear(); }

    static String tail(Line l) { return l.getTail().getText().toString(); }
    /**
     * Uses Line's own divisor and MathContext so the result matches rates the app computes; for
     * example "5.5" gives 0.055.
     */
    private static BigDecimal pct(String p) { return new BigDecimal(p).divide(Line.ONEHUNDRED, Line.MC); }
    /**
     * compareTo ignores scale, so 7.25 and 7.250 are equal where equals() would fail; the message
     * shows both values.
     */
    static void same(BigDecimal want, BigDecimal got) { assertEquals(want + " vs " + got, 0, want.compareTo(got)); }

    private static String title(ListView list, int pos) {
        TextView t = list.getAdapter().getView(pos, null, list).findViewById(R.id.title);
        // Country rows carry R.id.title and state rows R.id.state_title; for a state row the view
        // is built a second time from the adapter.
        if (t == null) t = list.getAdapter().getView(pos, null, list).findViewById(R.id.state_title);
        return t.getText().toString();
    }

    /** Types into a search box and waits for the list filter to publish. */
    private static void search(MyEditText box, ArrayAdapter<?> adapter, String q, int want) {
        // The flag is held in an array because the anonymous observer can only capture effectively
        // final locals.
        boolean[] published = {false};
        DataSetObserver o = new DataSetObserver() { @Override public void onChanged() { published[0] = true; } };
        adapter.registerDataSetObserver(o);
        box.setText(q);
        // Filtering runs off the main thread; up to 300 rounds of a 5 ms sleep and an idle allow
        // about 1.5 s. If nothing is published, the count check below still runs and fails.
        for (int i = 0; i < 300 && !published[0]; i++) {
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
            idle();
        }
        adapter.unregisterDataSetObserver(o);
        assertEquals(q, want, adapter.getCount());
    }

    /**
     * The single zero-rate, inactive line that both Other and World are expected to produce.
     */
    private static void assertOneZeroLine(Tax t) {
        assertEquals(1, t.getCount());
        same(BigDecimal.ZERO, t.getTaxLineAt(0).getRate());
        assertFalse(t.getTaxLineAt(0).isActive());
    }

    private static void done(MainActivity a) {
        ((AlertDialog) a.getTaxEdit().getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickState(MainActivity a, State s) {
        FragmentUsState f = (FragmentUsState) dialog(a, "state_fragment");
        // Uses the adapter position directly, with no header offset of the kind pickCountry adds.
        click(f.mListView, f.adapter.getPosition(s));
    }

    private static List<String> editorRows(MainActivity a) {
        List<String> rows = new ArrayList<>();
        RatesAdapter r = a.getTaxEdit().ratesAdapter;
        // Editor rates come out as percentages, for example "ICMS 17 false", unlike Tax line
        // rates, which the tests compare with pct() fractions.
        for (int i = 0; i < r.getCount(); i++) rows.add(r.getItem(i).getTitle() + " " + r.getItem(i).getRate().stripTrailingZeros().toPlainString() + " " + r.getItem(i).isActive());
        return rows;
    }

    @Test public void startJob() {
        // Registers the billing binder under a component name; the test expects this to be enough
        // for the startup inventory query to return.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "billing"), new InAppBillingStandIn().onBind(null));
        // Preferences as saved by version 11 with Germany, reverse on and 119 typed: at 19% VAT,
        // 119 / 1.19 gives a price of 100.00 and a tax of 19.00, and no country dialog appears.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.prefname, Context.MODE_PRIVATE).edit().putInt("versionCode", 11)
                .putString("mCountry", "DE").putBoolean("mReverse", true).putString("inputText", "119").commit();
        MainActivity a = launch().get();
        // Startup is expected to initialise Fabric with the application context and create
        // Crashlytics.
        assertSame(RuntimeEnvironment.getApplication(), Fabric.singleton.context);
        assertNotNull(Crashlytics.getInstance());
        assertNull(dialog(a, "country_fragment"));
        assertEquals(Locale.US, a.getDisplayLocale());
        assertEquals("100.00", tail(a.getPriceLine()));
        assertEquals("19.00", tail(a.getTax().getTaxLineAt(0)));
        assertNotNull("inventory queried", a.inventory);
        assertFalse(a.isUpgraded());
    }

    @Test public void chooseCountryJob() {
        MainActivity a = start(Country.FR);
        type(a, "120");
        // FR's main rate is 20%, so 120 / 1.2 = 100.00; after DE below, 119 / 1.19 gives the same
        // price.
        assertEquals("100.00", tail(a.getPriceLine()));
        assertTrue(menu(a, R.id.menu_item_selcountry));
        pickCountry(a, Country.DE);
        type(a, "119");
        assertEquals("100.00", tail(a.getPriceLine()));
    }

    @Test public void chooseProvinceJob() {
        MainActivity a = start(Country.CA);
        FragmentProvince f = (FragmentProvince) dialog(a, "province_fragment");
        click(f.mListView, f.adapter.getPosition(Province.ON));
        type(a, "100");
        // ON combines GST and provincial tax into 13%, so 100 gives 113.00.
        assertEquals("113.00", tail(a.getTotalLine()));
    }

    @Test public void chooseStateJob() {
        MainActivity a = start(Country.US);
        FragmentUsState f = (FragmentUsState) dialog(a, "state_fragment");
        search(f.mSearchBox, f.adapter, "new york", 1);
        assertEquals("NY - New York", title(f.mListView, 0));
        click(f.mListView, 0);
        done(a);
        type(a, "100");
        // The NY lines confirmed in the editor add 4%, so 100 gives 104.00.
        assertEquals("104.00", tail(a.getTotalLine()));
    }

    @Test public void countryListRules() {
        MainActivity a = launch().get();
        FragmentCountry f = (FragmentCountry) dialog(a, "country_fragment");
        List<Country> items = new ArrayList<>(f.adapter.items);
        // NOTSET and OT are left out of the sorted items, which the next loop checks pair by pair
        // with the US collator.
        assertEquals(Country.values().length - 2, items.size());
        assertFalse(items.contains(Country.NOTSET) || items.contains(Country.OT));
        for (int i = 1; i < items.size(); i++)
            assertTrue(items.get(i).name(), Collator.getInstance(Locale.US).compare(a.getString(items.get(i - 1).name), a.getString(items.get(i).name)) < 0);
        ListView list = f.mListView;
        // The list carries extra rows around the sorted items, United States first and Other last,
        // which is why pickCountry adds getHeaderViewsCount().
        assertEquals("United States", title(list, 0));
        assertEquals("Other", title(list, list.getCount() - 1));
        assertFalse("a country is required", f.isCancelable());
        // Matching ignores accents and case, so both queries find only Curaçao.
        for (String q : new String[] {"curacao", "CURAÇ"}) {
            search(f.mSearchBox, f.adapter, q, 1);
            assertEquals(Country.CW, f.adapter.getItem(0));
        }
        search(f.mSearchBox, f.adapter, "", items.size());
        click(list, list.getCount() - 1);
        assertEquals(Country.OT, a.getCountry());
        assertOneZeroLine(a.getTax());
        menu(a, R.id.menu_item_selcountry);
        f = (FragmentCountry) dialog(a, "country_fragment");
        // Once a country is set, reopening the picker lets the user cancel it.
        assertTrue(f.isCancelable());
        click(f.mListView, 0);
        assertEquals(Country.US, a.getCountry());
    }

    @Test public void countrySelectedBranches() {
        MainActivity a = start(Country.FR);
        Tax t = a.getTax();
        // France gets four lines, all titled TVA, and only the first (20%) is active.
        String[] fr = {"20", "10", "5.5", "2.1"};
        assertEquals(fr.length, t.getCount());
        for (int i = 0; i < fr.length; i++) {
            same(pct(fr[i]), t.getTaxLineAt(i).getRate());
            assertEquals(i == 0, t.getTaxLineAt(i).isActive());
            assertEquals("TVA", t.getTaxLineAt(i).getTitle().toString());
        }
        menu(a, R.id.menu_item_selcountry);
        pickCountry(a, Country.GB);
        assertEquals(2, t.getCount());
        assertEquals("VAT", t.getTaxLineAt(1).getTitle().toString());
        menu(a, R.id.menu_item_selcountry);
        pickCountry(a, Country.BR);
        // Brazil opens the tax editor with five rows and only IPI active; the lines reach the Tax
        // only after done().
        assertEquals(Arrays.asList("IPI 15 true", "ICMS 17 false", "ISS 2 false", "PIS 0.65 false", "COFINS 3 false"), editorRows(a));
        done(a);
        assertEquals(5, t.getCount());
        menu(a, R.id.menu_item_selcountry);
        pickCountry(a, Country.WORLD);
        assertOneZeroLine(t);
        menu(a, R.id.menu_item_selcountry);
        pickCountry(a, Country.US);
        assertNotNull(dialog(a, "state_fragment"));
        menu(a, R.id.menu_item_selcountry);
        pickCountry(a, Country.CA);
        assertNotNull(dialog(a, "province_fragment"));
    }

    @Test public void provinceRates() {
        MainActivity a = start(Country.CA);
        Tax t = a.getTax();
        BigDecimal gst = new BigDecimal("0.05");
        EnumSet<Province> hst = EnumSet.of(Province.NB, Province.NL, Province.NS, Province.ON, Province.PE);
        EnumSet<Province> pst = EnumSet.of(Province.BC, Province.MB, Province.QC, Province.SK);
        for (Province p : Province.values()) {
            if (p == Province.NOTSET) continue;
            // On the first pass the province dialog from start() is still open; later passes
            // reopen it from the menu.
            if (t.getProv() != Province.NOTSET) menu(a, R.id.menu_item_selprov);
            FragmentProvince f = (FragmentProvince) dialog(a, "province_fragment");
            assertFalse(f.isCancelable());
            click(f.mListView, f.adapter.getPosition(p));
            assertEquals(p, t.getProv());
            // HST provinces fold everything into one HST line at 5% plus the provincial rate; PST
            // provinces keep GST at 5% and add a PST line (QST for QC); all others have GST alone,
            // so their main rate is 5%.
            BigDecimal total = hst.contains(p) || pst.contains(p) ? gst.add(p.rate) : gst;
            assertEquals(p.name(), hst.contains(p) ? "HST" : "GST", t.gstLine.getTitle().toString());
            same(hst.contains(p) ? total : gst, t.gstLine.getRate());
            assertEquals(p.name(), pst.contains(p), t.pstLine != null);
            if (pst.contains(p)) {
                assertEquals(p == Province.QC ? "QST" : "PST", t.pstLine.getTitle().toString());
                same(p.rate, t.pstLine.getRate());
            }
            same(total, t.getMainRate());
        }
    }

    @Test public void statePickerRules() {
        MainActivity a = start(Country.US);
        FragmentUsState f = (FragmentUsState) dialog(a, "state_fragment");
        // Two State values are left out of the picker.
        int all = State.values().length - 2;
        assertEquals(all, f.adapter.getCount());
        search(f.mSearchBox, f.adapter, "dc", 1);
        assertEquals("DC - D.C.", title(f.mListView, 0));
        search(f.mSearchBox, f.adapter, "", all);
        pickState(a, State.CA);
        // California starts with an active 7.25% state line and an inactive local line at 0.
        assertEquals(Arrays.asList("State 7.25 true", "Local 0 false"), editorRows(a));
        // On first setup the editor cannot be cancelled, because no lines exist yet.
        assertFalse("no lines yet", a.getTaxEdit().isCancelable());
        done(a);
        same(pct("7.25"), a.getTax().getMainRate());
        menu(a, R.id.menu_item_selstate);
        pickState(a, State.OR);
        // Oregon gets only the inactive local line.
        assertEquals(Arrays.asList("Local 0 false"), editorRows(a));
    }
}
