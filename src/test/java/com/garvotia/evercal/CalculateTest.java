/*
 * Robolectric tests of the calculator as a user drives it. Each test starts in a country, picks a
 * province, types into the current row, taps rows and heads, uses menu items and answers dialogs,
 * then checks the shown texts and values. The helpers idle the main looper after each step, so
 * recalculation and view updates are done before any assertion. The tests cover forward and
 * reverse calculation, switching taxes and discounts on and off with their one-time questions,
 * compound discounts, the subtotal and total-tax rows, rounding each tax to cents, and showing
 * four decimals.
 */
package com.garvotia.evercal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5, 6, 7, 9, 11, 12 and 13: the calculation as the user drives it, then its rules. */
@RunWith(RobolectricTestRunner.class)
public class CalculateTest {
    /**
     * Toast expected when reverse is switched on by the total's button or by tapping the total;
     * leaving reverse from the menu shows no toast.
     */
    private static final String REVERSE_TOAST = "Reverse: the price is computed from the total.";

    /**
     * Canada opens the province dialog on start, and clicking the province's position in the list
     * chooses it.
     */
    private static MainActivity canada(Province province) {
        MainActivity activity = TestApp.start(Country.CA);
        FragmentProvince dialog = (FragmentProvince) TestApp.dialog(activity, "province_fragment");
        TestApp.click(dialog.mListView, dialog.adapter.getPosition(province));
        return activity;
    }

    /**
     * Idles after the click so the recalculation it triggers is visible to the next assertion.
     */
    private static void tap(View view) { view.performClick(); TestApp.idle(); }

    /**
     * Reads a row's formatted tail text rather than its numeric value.
     */
    private static String shown(Line line) { return line.getTail().getText().toString(); }

    private static TextView taxHead(MainActivity activity, int i) { return activity.getTax().getLines().get(i).getHeadTitle(); }

    private static String taxShown(MainActivity activity, int i) { return shown(activity.getTax().getLines().get(i)); }

    /**
     * Presses one button of the AlertDialog inside the DialogFragment that has the given tag.
     */
    private static void answer(MainActivity activity, String tag, int button) {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) TestApp.dialog(activity, tag)).getDialog();
        dialog.getButton(button).performClick();
        TestApp.idle();
    }

    /** Opens the rate editor from the menu (discounts through the choice dialog), adds rows up to the given rates and presses Done. */
    private static void editRates(MainActivity activity, String tag, String... percents) {
        TestApp.menu(activity, R.id.menu_item_editrates);
        // Discount rates are reached through the dual_fragment choice dialog, whose first item is
        // clicked here.
        if (tag.equals("disc_fragment"))
            TestApp.click(((AlertDialog) ((DialogFragment) TestApp.dialog(activity, "dual_fragment")).getDialog()).getListView(), 0);
        FragmentEdit edit = (FragmentEdit) TestApp.dialog(activity, tag);
        while (edit.ratesAdapter.getCount() < percents.length) tap(edit.addLineView);
        for (int i = 0; i < percents.length; i++) {
            // Rows are read from the list's child views, and the ViewHolder stored in each view's
            // tag holds its rate field.
            MyEditText rate = ((RatesAdapter.ViewHolder) edit.mListView.getChildAt(i).getTag()).rate;
            // The rate field is tapped before setText so that it has focus, as it would during a
            // user edit.
            tap(rate);
            rate.setText(percents[i]);
        }
        edit.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test public void typingThePriceComputesTaxesAndTotal() {
        MainActivity activity = canada(Province.ON);
        TestApp.type(activity, "100");
        // Ontario, 100 at 13%: the tax is 13.00 and the total 113.00. With no discount active, the
        // subtotal and total-tax rows stay hidden.
        assertEquals("13.00", shown(activity.getTax().gstLine));
        assertEquals("113.00", shown(activity.getTotalLine()));
        assertEquals(0, new BigDecimal("113").compareTo(activity.getTotalLine().getVal()));
        assertEquals(View.GONE, activity.getCore().getSubtotalLine().getVisibility());
        assertEquals(View.GONE, activity.getTotaltaxLine().getVisibility());
    }

    @Test public void reverseByButtonMenuAndTapOnTheOtherRow() {
        MainActivity activity = canada(Province.ON);
        TestApp.type(activity, "100");
        // The total row's button switches on reverse and makes the total the current row; 226 then
        // gives a price of 200 and a tax of 26.
        tap(activity.getTotalLine().getRevButton());
        assertTrue(activity.isReverse());
        assertEquals(activity.getTotalLine(), activity.getCurrentLine());
        assertEquals(REVERSE_TOAST, ShadowToast.getTextOfLatestToast());
        TestApp.type(activity, "226");
        assertEquals("200.00", shown(activity.getPriceLine()));
        assertEquals("26.00", shown(activity.getTax().gstLine));

        ShadowToast.reset();
        // The menu leaves reverse, keeps the computed price of 200 as the current row's value, and
        // shows no toast.
        TestApp.menu(activity, R.id.menu_item_reverse);
        assertFalse(activity.isReverse());
        assertEquals(activity.getPriceLine(), activity.getCurrentLine());
        assertEquals(0, new BigDecimal("200").compareTo(activity.getPriceLine().getVal()));
        assertEquals("226.00", shown(activity.getTotalLine()));
        assertEquals(0, ShadowToast.shownToastCount());

        // Tapping the total's tail is a third way into reverse.
        tap(activity.getTotalLine().getTail());
        assertTrue(activity.isReverse());
        assertEquals(REVERSE_TOAST, ShadowToast.getTextOfLatestToast());
    }

    @Test public void tappingATaxHeadTogglesIt() {
        MainActivity activity = TestApp.start(Country.FR);
        // France starts in reverse mode, and without the reverse toast.
        assertTrue(activity.isReverse());
        assertEquals(0, ShadowToast.shownToastCount());
        // 120 entered as the total at 20% gives a price of 100.
        TestApp.type(activity, "120");
        assertEquals("100.00", shown(activity.getPriceLine()));
        // Tapping head 1 switches to that tax rather than adding it: tax 0 shows "-", and at 10%
        // the total of 120 gives a tax of 10.91 and a price of 109.09.
        tap(taxHead(activity, 1));
        assertEquals("-", taxShown(activity, 0));
        assertEquals("10.91", taxShown(activity, 1));
        assertEquals("109.09", shown(activity.getPriceLine()));

        TestApp.menu(activity, R.id.menu_item_simul_tax);
        // With simultaneous taxes both apply: 120 / 1.30 gives a price of 92.31, with 18.46 at 20%
        // and 9.23 at 10%, which sum to 27.69.
        tap(taxHead(activity, 0));
        assertEquals("18.46", taxShown(activity, 0));
        assertEquals("9.23", taxShown(activity, 1));
        assertEquals("92.31", shown(activity.getPriceLine()));
        assertEquals(View.VISIBLE, activity.getTotaltaxLine().getVisibility());
        assertEquals("27.69", activity.getTotaltaxLine().getTail().getText().toString());

        // Tapping an active head turns that tax off; with one tax left, the total-tax row hides.
        tap(taxHead(activity, 1));
        assertEquals("-", taxShown(activity, 1));
        assertEquals(View.GONE, activity.getTotaltaxLine().getVisibility());

        // Head 1 is switched back on, then leaving simultaneous mode keeps only tax 0 active, so
        // the price returns to 100.
        tap(taxHead(activity, 1));
        TestApp.menu(activity, R.id.menu_item_simul_tax);
        assertTrue(activity.getTax().getLines().get(0).isActive());
        assertFalse(activity.getTax().getLines().get(1).isActive());
        assertEquals("100.00", shown(activity.getPriceLine()));
    }

    @Test public void simulTaxDialogAsksTheFirstTimeASecondTaxIsSwitchedOn() {
        MainActivity activity = TestApp.start(Country.FR);
        TestApp.type(activity, "120");
        editRates(activity, "editrates_fragment");
        // Switching on a second tax asks first, and the tax stays off until the dialog is
        // answered.
        tap(taxHead(activity, 1));
        assertNotNull(TestApp.dialog(activity, "simultax_fragment"));
        assertFalse(activity.getTax().getLines().get(1).isActive());
        // Yes turns on both taxes, giving the same 27.69 total tax on 120 as before.
        answer(activity, "simultax_fragment", DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getTax().getLines().get(0).isActive());
        assertTrue(activity.getTax().getLines().get(1).isActive());
        assertEquals("27.69", activity.getTotaltaxLine().getTail().getText().toString());

        // The question is asked only once, so a third head turns on without a dialog.
        tap(taxHead(activity, 2));
        assertNull(TestApp.dialog(activity, "simultax_fragment"));
        assertEquals(3, activity.getTax().countActiveLines());
    }

    @Test public void discountRowPercentFieldAndSlider() {
        MainActivity activity = canada(Province.AB);
        TestApp.type(activity, "200");
        FeatureLine discount = activity.getDiscount().getLine(0);
        tap(discount.getHeadTitle());
        assertTrue(discount.isActive());
        assertTrue(discount.getPercentageValue().isFocused());
        // Alberta, 10% discount on 200: -20.00 off, a subtotal of 180.00, 5% tax of 9.00 and a
        // total of 189.00.
        discount.getPercentageValue().setText("10");
        TestApp.idle();
        assertEquals("-20.00", shown(discount));
        assertEquals("180.00", shown(activity.getCore().getSubtotalLine()));
        assertEquals("9.00", shown(activity.getTax().gstLine));
        assertEquals("189.00", shown(activity.getTotalLine()));

        SeekBar slider = activity.getDiscount().getSeekBar();
        assertEquals(View.VISIBLE, activity.getDiscount().sliderFragment.getVisibility());
        // x is a quarter of the track between the paddings, so a drag ending there sets 25%.
        float x = slider.getPaddingLeft() + (slider.getWidth() - slider.getPaddingLeft() - slider.getPaddingRight()) / 4f;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
        TestApp.idle();
        assertEquals(0, new BigDecimal("0.25").compareTo(discount.getRate()));
        assertEquals("25", discount.getPercentageValue().getText().toString());
        // 25% of 200 is 50, which leaves 150 and, with 5% tax, a total of 157.50.
        assertEquals("-50.00", shown(discount));
        assertEquals("157.50", shown(activity.getTotalLine()));
    }

    @Test public void discountsCompoundAndSimulDiscountDialogAsksOnce() {
        MainActivity activity = canada(Province.AB);
        TestApp.type(activity, "200");
        // Two discount rows of 10% and 20%; switching on the second one asks about compounding
        // before it turns on.
        editRates(activity, "disc_fragment", "10", "20");
        List<FeatureLine> lines = activity.getDiscount().getLines();
        tap(lines.get(0).getHeadTitle());
        tap(lines.get(1).getHeadTitle());
        assertFalse(lines.get(1).isActive());
        answer(activity, "cmpddisc_fragment", DialogInterface.BUTTON_POSITIVE);
        assertTrue(lines.get(0).isActive() && lines.get(1).isActive());
        // Compounded, 1 - 0.9 × 0.8 gives 0.28 in all. The 20% applies to 180, giving -36.00 and a
        // subtotal of 144.00; adding 5% tax gives 151.20.
        assertEquals(0, new BigDecimal("0.28").compareTo(activity.getDiscount().getTotal()));
        assertEquals("-20.00", shown(lines.get(0)));
        assertEquals("-36.00", shown(lines.get(1)));
        assertEquals("144.00", shown(activity.getCore().getSubtotalLine()));
        assertEquals("151.20", shown(activity.getTotalLine()));

        // Turning a discount off and on again does not ask a second time.
        tap(lines.get(0).getHeadTitle());
        tap(lines.get(0).getHeadTitle());
        assertNull(TestApp.dialog(activity, "cmpddisc_fragment"));
        assertEquals(2, activity.getDiscount().countActive());
    }

    @Test public void reverseTakesDiscountsAndTaxesBack() {
        MainActivity activity = canada(Province.ON);
        FeatureLine discount = activity.getDiscount().getLine(0);
        tap(discount.getHeadTitle());
        discount.getPercentageValue().setText("10");
        tap(activity.getTotalLine().getTail());
        // Reverse takes off the 13% tax first, then the 10% discount: 101.70 / 1.13 = 90.00, and
        // 90 / 0.9 gives a price of 100.
        TestApp.type(activity, "101.70");
        assertEquals(0, new BigDecimal("100").compareTo(activity.getPriceLine().getVal()));
        assertEquals("-10.00", shown(discount));
        assertEquals("90.00", shown(activity.getCore().getSubtotalLine()));
        assertEquals("11.70", shown(activity.getTax().gstLine));
    }

    @Test public void subtotalShowsOnlyWhileADiscountAndATaxAreActive() {
        MainActivity activity = TestApp.start(Country.WORLD);
        View subtotal = activity.getCore().getSubtotalLine();
        TextView discountHead = activity.getDiscount().getLine(0).getHeadTitle();
        // A discount alone leaves the subtotal hidden. Adding a tax shows it, and removing the
        // discount hides it again.
        tap(discountHead);
        assertEquals(View.GONE, subtotal.getVisibility());
        tap(taxHead(activity, 0));
        assertEquals(View.VISIBLE, subtotal.getVisibility());
        tap(discountHead);
        assertEquals(View.GONE, subtotal.getVisibility());
    }

    @Test public void totalTaxRowHiddenByLongPressAndShownByMenu() {
        MainActivity activity = TestApp.start(Country.FR);
        TestApp.type(activity, "120");
        TestApp.menu(activity, R.id.menu_item_simul_tax);
        tap(taxHead(activity, 1));
        TottaxLine row = activity.getTotaltaxLine();
        assertEquals(View.VISIBLE, row.getVisibility());

        // A long press only asks; the row hides after Yes.
        row.performLongClick();
        TestApp.idle();
        assertEquals(View.VISIBLE, row.getVisibility());
        answer(activity, "showtottax_fragment", DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.GONE, row.getVisibility());

        // The menu brings the row back, still showing the current total tax.
        TestApp.menu(activity, R.id.menu_item_showtottax);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("27.69", row.getTail().getText().toString());

        CheckBox dontAsk = new CheckBox(activity);
        dontAsk.setChecked(true);
        // Passing a checked box to onShowTottaxDialog records the answer, so the next long press
        // hides the row without asking.
        activity.onShowTottaxDialog(dontAsk);
        row.performLongClick();
        TestApp.idle();
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test public void roundTaxesRoundsEachTaxToCentsInSaskatchewan() {
        MainActivity activity = canada(Province.SK);
        // Saskatchewan, 10.10 unrounded: 0.505 at 5% plus 0.606 at 6% is 1.111, shown as 1.11.
        TestApp.type(activity, "10.10");
        assertEquals("1.11", activity.getTotaltaxLine().getTail().getText().toString());
        assertEquals("11.21", shown(activity.getTotalLine()));

        // When each tax is rounded to cents first, 0.505 becomes 0.51 and 0.606 becomes 0.61, so
        // the total tax is 1.12 and the total 11.22.
        TestApp.menu(activity, R.id.menu_item_roundtaxes);
        assertEquals(0, new BigDecimal("0.51").compareTo(activity.getTax().gstLine.getVal()));
        assertEquals(0, new BigDecimal("0.61").compareTo(activity.getTax().pstLine.getVal()));
        assertEquals("1.12", activity.getTotaltaxLine().getTail().getText().toString());
        assertEquals(0, new BigDecimal("11.22").compareTo(activity.getTotalLine().getVal()));

        TestApp.menu(activity, R.id.menu_item_showtottax);
        TestApp.type(activity, "20.10");
        // 20.10 gives 1.005 → 1.01 and 1.206 → 1.21, so the total is 22.32.
        assertEquals(0, new BigDecimal("22.32").compareTo(activity.getTotalLine().getVal()));

        TestApp.menu(activity, R.id.menu_item_selcountry);
        TestApp.pickCountry(activity, Country.FR);
        // The price row is tapped first because France starts in reverse; 100 at 20% then gives
        // 20.00 and 120.00.
        tap(activity.getPriceLine().getTail());
        TestApp.type(activity, "100");
        assertEquals("20.00", taxShown(activity, 0));
        assertEquals("120.00", shown(activity.getTotalLine()));
    }

    @Test public void showDecimalsShowsFourWithDigitsPastTheSecondGreyed() {
        MainActivity activity = TestApp.start(Country.FR);
        TestApp.type(activity, "100");
        // 100 entered in reverse at 20% gives a tax of 16.67 at two decimals.
        assertEquals("16.67", taxShown(activity, 0));
        TestApp.menu(activity, R.id.menu_item_showdecimals);
        assertEquals("Showing 4 decimals", ShadowToast.getTextOfLatestToast());
        // At four decimals, 100 / 1.2 shows as 83.3333 and the tax as 16.6667.
        assertEquals("83.3333", shown(activity.getPriceLine()));
        Spanned tax = (Spanned) activity.getTax().getLines().get(0).getTail().getText();
        assertEquals("16.6667", tax.toString());
        int orange = activity.getColor(R.color.evercal_orange), grey = activity.getColor(R.color.evercal_text_color_disabled_fromhtml);
        // Span ends are exclusive: 4-5 covers the second decimal of the tax, and 5-7 the two
        // digits after it. The price text has only the grey span.
        assertEquals(orange + "@4-5 " + grey + "@5-7", spans(tax));
        assertEquals(grey + "@5-7", spans((Spanned) activity.getPriceLine().getTail().getText()));

        TestApp.menu(activity, R.id.menu_item_showdecimals);
        assertEquals("16.67", taxShown(activity, 0));
        // Back at two decimals, no colour spans remain.
        assertEquals("", spans((Spanned) activity.getTax().getLines().get(0).getTail().getText()));
    }

    /**
     * Lists the spans as color@start-end, separated by spaces and in getSpans order, so they can
     * be compared as a single string.
     */
    private static String spans(Spanned text) {
        StringBuilder out = new StringBuilder();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class))
            out.append(out.length() == 0 ? "" : " ").append(span.getForegroundColor()).append('@')
               .append(text.getSpanStart(span)).append('-').append(text.getSpanEnd(span));
        return out.toString();
    }
}
