/*
 * Drives the main activity through Robolectric to check the rate editors, the article list and the
 * first-run showcase the way a user would: long-presses, menu choices, typed text and dialog
 * buttons, each followed by TestApp.idle so posted work has run before anything is asserted. The
 * helpers find shown rows by the adapter position stored in each row's tag. They detect a reached
 * limit by asserting that the upgrade footer and the add control are never visible together. Rates
 * and amounts are compared independently of scale. Limit tests first get the billing object from
 * PurchaseTest, then add an owned "upgrade" and requery, which lifts the limit while the dialog
 * stays open.
 */
package com.garvotia.evercal;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;

import android.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.DiscountEditFragment;
import app.ui.TaxEditFragment;
import com.android.vending.billing.InAppBillingStandIn;
import com.github.amlcurran.showcaseview.ShowcaseView;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 (edit rates), 10 (articles) and 22 (showcase), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class EditTest {
    /**
     * Long-pressing a rate line's title opens the rate editor; the idle lets the dialog fragment
     * commit before it is looked up by its tag.
     */
    private static FragmentEdit longPress(MainActivity a, RateLine line) {
        line.getHeadTitle().performLongClick();
        TestApp.idle();
        return (FragmentEdit) TestApp.dialog(a, "editrates_fragment");
    }

    /** The shown row bound to the adapter position. */
    @SuppressWarnings("unchecked")
    private static <H> H row(ListView list, int pos) {
        // Only attached children are scanned, so a position scrolled off screen fails here even
        // though the adapter holds it; matching the holder's position instead of the child index
        // stays correct once the list scrolls.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object h = list.getChildAt(i).getTag();
            // Both holder kinds are accepted so one lookup serves the rate list and the article
            // list; the unchecked cast hands each caller its own holder type.
            if (h instanceof RatesAdapter.ViewHolder && ((RatesAdapter.ViewHolder) h).position == pos
                    || h instanceof ArticleAdapter.ArticleLineHolder && ((ArticleAdapter.ArticleLineHolder) h).position == pos) return (H) h;
        }
        throw new AssertionError("row " + pos + " not shown");
    }

    private static RatesAdapter.ViewHolder row(FragmentEdit f, int pos) { return row(f.mListView, pos); }

    private static ArticleAdapter.ArticleLineHolder row(FragmentArticle f, int pos) { return row(f.mListView, pos); }

    /**
     * Idling after every click lets listeners' posted view changes land before the next assert
     * reads them.
     */
    private static void click(View v) { v.performClick(); TestApp.idle(); }

    /**
     * The tests pass BUTTON_POSITIVE to keep an editor's changes and BUTTON_NEGATIVE to drop them.
     */
    private static void answer(android.app.Dialog d, int which) { click(((android.support.v7.app.AlertDialog) d).getButton(which)); }

    private static boolean offersUpgrade(FragmentEdit f) {
        // The footer and the add row must swap, so exactly one is visible; the assert catches both
        // or neither showing before the footer's state is reported as the limit.
        assertNotEquals(f.upgradeFooter.getVisibility() == View.VISIBLE, f.addLineView.getVisibility() == View.VISIBLE);
        return f.upgradeFooter.getVisibility() == View.VISIBLE;
    }

    /**
     * Each line becomes its title, its rate without trailing zeros and a star if active, e.g. an
     * active "Std" at 7 gives "Std 0.07*", since a typed 7 is stored as the fraction 0.07.
     */
    private static String rates(List<? extends RateLine> lines) {
        StringBuilder b = new StringBuilder();
        for (RateLine l : lines)
            b.append(l.getTitle()).append(' ').append(l.getRate().stripTrailingZeros().toPlainString()).append(l.isActive() ? "* " : " ");
        return b.toString().trim();
    }

    private static void chooseRates(MainActivity a, int item) {
        TestApp.menu(a, R.id.menu_item_editrates);
        // Item 0 of the "dual_fragment" chooser opens the discount editor and item 1 the tax
        // editor.
        TestApp.click(((android.support.v7.app.AlertDialog) ((DialogFragment) TestApp.dialog(a, "dual_fragment")).getDialog()).getListView(), item);
    }

    /** Taps the showcase's button, as the user does before using the screen under it. */
    static MainActivity dismissShowcase(MainActivity a) {
        // If no showcase is on screen, both finds return null and the click fails with a
        // NullPointerException.
        click(find(find(a.getWindow().getDecorView(), ShowcaseView.class), Button.class));
        return a;
    }

    private static FragmentArticle openArticles(MainActivity a) {
        // Checking visibility first makes a hidden article button fail here and not at the dialog
        // lookup.
        assertEquals(View.VISIBLE, a.getCurrentLine().getArtButton().getVisibility());
        click(a.getCurrentLine().getArtButton());
        return (FragmentArticle) TestApp.dialog(a, "article_fragment");
    }

    private static void addArticle(FragmentArticle f, String price) {
        f.priceInput.setText(price);
        click(f.footerView.findViewById(R.id.addArticleIcon));
    }

    private static boolean articleLimit(FragmentArticle f) {
        assertNotEquals(f.upgradeFooter.getVisibility() == View.VISIBLE, f.inputLineFooter.getVisibility() == View.VISIBLE);
        return f.upgradeFooter.getVisibility() == View.VISIBLE;
    }

    private static <T extends View> T find(View v, Class<T> c) {
        // Depth-first pre-order: the view itself is tested before its children, and null comes
        // back when nothing in the tree matches.
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    private static void assertAmount(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "100" matches 100.00 where equals would not; the message
        // shows both values on failure.
        assertEquals(expected + " vs " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }

    @Test public void editRatesJob() {
        // France starts with four tax rows: row 0 is renamed and set to 7, row 3 is removed, and
        // OK keeps three rows with only row 0 active.
        MainActivity a = dismissShowcase(TestApp.start(Country.FR));
        FragmentEdit f = longPress(a, a.getTax().getLines().get(0));
        assertTrue(f instanceof TaxEditFragment);
        assertEquals(4, f.ratesAdapter.getCount());
        row(f, 0).head.setText("Std");
        row(f, 0).rate.setText("7");
        click(row(f, 3).rem);
        answer(f.alertDialog, BUTTON_POSITIVE);
        assertEquals("Std 0.07* TVA 0.1 TVA 0.055", rates(a.getTax().getLines()));
        // With 7% active, a typed total of 107 gives a price of 100, because 107 / 1.07 = 100.
        TestApp.type(a, "107");
        assertAmount("100", a.getPriceLine().getVal());
    }

    @Test public void rowLimitUpgradeFooterCancelAndLastRow() {
        InAppBillingStandIn store = PurchaseTest.standIn();
        MainActivity a = dismissShowcase(TestApp.start(Country.FR));
        FragmentEdit f = longPress(a, a.getTax().getLines().get(1));
        assertTrue(offersUpgrade(f));
        click(f.upgradeFooter.findViewById(R.id.upgradeButton));
        // The upgrade button leads to the "gplaynotok_fragment" dialog; answering it leaves the
        // editor open for the next steps.
        answer(((DialogFragment) TestApp.dialog(a, "gplaynotok_fragment")).getDialog(), BUTTON_POSITIVE);
        // The limit sits at three rows for a free user: at three the footer replaces the add row,
        // at two the add row returns, and adding one more hides it again.
        click(row(f, 0).rem);
        assertTrue("3 rows", offersUpgrade(f));
        click(row(f, 0).rem);
        assertFalse("2 rows", offersUpgrade(f));
        click(f.addLineView);
        assertTrue("3 rows again", offersUpgrade(f));
        // Owning "upgrade" and requerying updates the open editor without reopening it.
        store.addOwnedItem("upgrade", "p");
        PurchaseTest.requery(a);
        assertFalse("upgraded", offersUpgrade(f));
        click(f.addLineView);
        click(f.addLineView);
        answer(f.alertDialog, BUTTON_POSITIVE);
        String five = rates(a.getTax().getLines());
        // The two removed rows were the first two; new rows are titled "Tax" with rate 0, and no
        // saved line is active.
        assertEquals("TVA 0.055 TVA 0.021 Tax 0 Tax 0 Tax 0", five);

        TestApp.menu(a, R.id.menu_item_editrates);
        f = (FragmentEdit) TestApp.dialog(a, "editrates_fragment");
        // Row 4 gets 9, then five removals stop at one row with a toast because the last row
        // cannot be removed; cancelling keeps the saved five, without the 9.
        row(f, 4).rate.setText("9");
        for (int i = 0; i < 5; i++) click(row(f, 0).rem);
        assertEquals(1, f.ratesAdapter.getCount());
        assertEquals(a.getString(R.string.toast_last_line), ShadowToast.getTextOfLatestToast());
        answer(f.alertDialog, BUTTON_NEGATIVE);
        assertEquals(five, rates(a.getTax().getLines()));
    }

    @Test public void brazilAllowsSixTaxRowsAndShowcaseFollowsItsSetup() {
        // A first start in Brazil opens the tax editor by itself, with its own title and five
        // rows, and the showcase only appears after that editor is closed.
        MainActivity a = TestApp.start(Country.BR);
        FragmentEdit f = (FragmentEdit) TestApp.dialog(a, "editrates_fragment");
        assertEquals(5, f.ratesAdapter.getCount());
        assertEquals(a.getText(R.string.title_editFragFirstTimeBrasil).toString(), ((TextView) f.alertDialog
                .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertFalse(offersUpgrade(f));
        assertNull(find(a.getWindow().getDecorView(), ShowcaseView.class));
        // Brazil's free limit is six rows, so the sixth row brings up the footer.
        click(f.addLineView);
        assertTrue(offersUpgrade(f));
        answer(f.alertDialog, BUTTON_POSITIVE);
        assertEquals("IPI 0.15* ICMS 0.17 ISS 0.02 PIS 0.0065 COFINS 0.03 Tax 0", rates(a.getTax().getLines()));
        assertTrue(find(a.getWindow().getDecorView(), ShowcaseView.class).isShowing());
    }

    @Test public void rateChoiceOpensDiscountOrTaxEditor() {
        MainActivity a = dismissShowcase(TestApp.start(Country.WORLD));
        // The WORLD setup has one discount and one tax row; discounts also reach the footer at
        // three rows.
        chooseRates(a, 0);
        assertNull(TestApp.dialog(a, "dual_fragment"));
        FragmentEdit f = (FragmentEdit) TestApp.dialog(a, "disc_fragment");
        assertTrue(f instanceof DiscountEditFragment);
        assertEquals(1, f.ratesAdapter.getCount());
        click(f.addLineView);
        assertFalse(offersUpgrade(f));
        click(f.addLineView);
        assertTrue("3 discounts", offersUpgrade(f));
        row(f, 1).rate.setText("10");
        answer(f.alertDialog, BUTTON_POSITIVE);
        assertEquals("Discount 0 Discount 0.1 Discount 0", rates(a.getDiscount().getLines()));
        chooseRates(a, 1);
        f = (FragmentEdit) TestApp.dialog(a, "editrates_fragment");
        assertTrue(f instanceof TaxEditFragment);
        assertEquals(1, f.ratesAdapter.getCount());
    }

    @Test public void articlesJob() {
        MainActivity a = dismissShowcase(TestApp.start(Country.FR));
        // The amount typed before opening becomes the first article, so 5 + 10 + 2.5 = 17.5 is set
        // as the tail value on OK.
        TestApp.type(a, "5");
        FragmentArticle f = openArticles(a);
        assertEquals("[5]", f.transientArticles.toString());
        addArticle(f, "10");
        addArticle(f, "2.5");
        answer(f.dialog, BUTTON_POSITIVE);
        assertAmount("17.5", a.getTailValue());
    }

    @Test public void articleRulesLimitZeroesCancelAndPrefs() {
        InAppBillingStandIn store = PurchaseTest.standIn();
        ActivityController<MainActivity> c = TestApp.launch();
        MainActivity a = c.get();
        TestApp.pickCountry(a, Country.FR);
        FragmentArticle f = openArticles(dismissShowcase(a));
        // Five articles reach the free limit; removing row 1 (2.5) leaves 10 + 1 + 3 + 4 = 18 and
        // brings the input row back, and adding 2 hits the limit again.
        for (String p : new String[] {"10", "2.5", "1", "3", "4"}) addArticle(f, p);
        assertTrue(articleLimit(f));
        click(row(f, 1).rem);
        assertAmount("18", ((MyTextView) f.footerView.findViewById(R.id.total_articles)).getVal());
        assertFalse(articleLimit(f));
        addArticle(f, "2");
        assertTrue(articleLimit(f));
        store.addOwnedItem("upgrade", "p");
        PurchaseTest.requery(a);
        assertFalse("upgraded", articleLimit(f));
        // Row 4 is the added 2; setting it to 0.0 drops it on OK, so the list and the total are
        // back to 18.
        row(f, 4).price.setText("0.0");
        answer(f.dialog, BUTTON_POSITIVE);
        assertEquals("[10, 1, 3, 4]", f.getArticles().toString());
        assertAmount("18", a.getTailValue());

        f = openArticles(a);
        addArticle(f, "100");
        // Cancel discards the 100 just added, leaving the stored list and the tail unchanged.
        answer(f.dialog, BUTTON_NEGATIVE);
        assertEquals("[10, 1, 3, 4]", f.getArticles().toString());
        assertAmount("18", a.getTailValue());

        // After stop and a new launch, the same four articles are read back into the next article
        // dialog.
        c.pause().stop();
        assertEquals("[10, 1, 3, 4]", openArticles(TestApp.launch().get()).transientArticles.toString());
    }

    @Test public void showcaseHighlightsFirstRateRowUntilDismissed() {
        ActivityController<MainActivity> c = TestApp.launch();
        MainActivity a = c.get();
        TestApp.pickCountry(a, Country.FR);
        ShowcaseView sv = find(a.getWindow().getDecorView(), ShowcaseView.class);
        assertTrue(sv.isShowing());
        RateLine first = a.getTax().getLines().get(0);
        int[] loc = new int[2];
        first.getHeadTitle().getLocationOnScreen(loc);
        // The showcase's centre must fall inside the first rate line, between its top on screen
        // and its top plus its height.
        assertTrue(sv.getShowcaseY() > loc[1] && sv.getShowcaseY() < loc[1] + first.getHeight());
        int blue = ContextCompat.getColor(a, R.color.light_blue);
        TextView head = first.getHeadTitle();
        // While the showcase is shown, the first title is light blue and the total's tail is
        // hidden; dismissing restores both and leaves the toolbar visible.
        assertEquals(blue, head.getCurrentTextColor());
        assertEquals(View.INVISIBLE, a.getTotalLine().getTail().getVisibility());
        dismissShowcase(a);
        assertFalse(sv.isShowing());
        assertNotEquals(blue, head.getCurrentTextColor());
        assertEquals(View.VISIBLE, a.getTotalLine().getTail().getVisibility());
        assertEquals(View.VISIBLE, a.getToolbar().getVisibility());
        c.pause().stop();
        // A relaunch after dismissal shows no showcase, so the dismissal outlives the activity.
        assertNull(find(TestApp.launch().get().getWindow().getDecorView(), ShowcaseView.class));
    }
}
