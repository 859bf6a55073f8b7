/*
 * Robolectric tests of the amount and rate input fields, driven by key events and setText on a
 * started MainActivity. inputRow prepares each test: it starts in a country, clicks past the
 * showcase and focuses the current row's entry field. keys then types through the virtual keyboard
 * map and idles, so text handling and formatting are done before the assertions. The tests cover
 * filtering down to digits and one separator, where the caret is kept, digit limits and their
 * toasts, the clear icon, and separators and grouping set by the display locale.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.garvotia.evercal.Country;
import com.garvotia.evercal.FeatureLine;
import com.garvotia.evercal.MainActivity;
import com.garvotia.evercal.MyEditText;
import com.garvotia.evercal.TestApp;

import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The amount and rate fields (AmountField, DecimalAmountField, RateAmountField, DecimalKeyListener, ClearableEditText). */
@RunWith(RobolectricTestRunner.class)
public class InputFieldTest {
    /** Starts in a country, dismisses the first-start showcase and taps the input row. */
    private static MyEditText inputRow(Country country) {
        MainActivity activity = TestApp.start(country);
        activity.getWindow().getDecorView().findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
        // Runs the main-looper tasks due within the next two seconds, so delayed work queued by
        // the dismissal is finished before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Reset so that toast assertions see only toasts raised by the test itself.
        ShadowToast.reset();
        // The current line's mTailEdit is the field that receives typing.
        MyEditText field = activity.getCurrentLine().mTailEdit;
        field.performClick();
        TestApp.idle();
        return field;
    }

    private static void keys(MyEditText field, String keys) {
        // getEvents turns each character into key down and up events, so the field filters them as
        // it would filter real key presses.
        for (KeyEvent event : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray()))
            field.dispatchKeyEvent(event);
        TestApp.idle();
    }

    @Test public void typingKeepsDigitsAndOneSeparatorWithTheCaretAtTheEnd() {
        MyEditText field = inputRow(Country.WORLD);
        assertTrue(field.isFocused());
        assertEquals("", field.getText().toString());
        // 'a' and '-' are dropped and only the first '.' is kept as the separator, so "1a.2.3-4"
        // becomes "1.234".
        keys(field, "1a.2.3-4");
        assertEquals("1.234", field.getText().toString());
        assertEquals(0, new BigDecimal("1.234").compareTo(field.getVal()));
        // Moving the caret to index 1 does not hold: it reads back as 5, the end of the text, so
        // the next digit is appended.
        field.setSelection(1);
        assertEquals(5, field.getSelectionStart());
        keys(field, "5");
        assertEquals("1.2345", field.getText().toString());
    }

    @Test public void amountsKeep35DigitsAnd4DecimalsRatesKeep5And5() {
        MyEditText field = inputRow(Country.WORLD);
        FeatureLine discount = ((MainActivity) field.getContext()).getDiscount().getLine(0);
        discount.getHeadTitle().performClick();
        TestApp.idle();
        MyEditText rate = discount.getPercentageValue();
        // Six decimals set at once: rates keep five, so the text becomes 0.00001, and no toast is
        // expected.
        rate.setText("0.000011");
        TestApp.idle();
        assertEquals("0.00001", rate.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        rate.setText("");
        // 12.3456 has six digits; rates keep five, so the last digit is dropped and the limit
        // toast appears.
        keys(rate, "12.3456");
        assertEquals("12.345", rate.getText().toString());
        // The field shows a percent, while getRate returns the fraction: 12.345 becomes 0.12345.
        assertEquals(0, new BigDecimal("0.12345").compareTo(discount.getRate()));
        assertEquals("Maximum number of digits: 5", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        field.performClick();
        TestApp.idle();
        // Amounts keep four decimals; the fifth decimal typed is dropped without a toast.
        keys(field, "1.23456");
        assertEquals("1.2345", field.getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
        String digits36 = "123456789012345678901234567890123456";
        // A 36-digit value set at once is cut to its first 35 digits, and this time a toast names
        // the limit.
        field.setText(digits36);
        TestApp.idle();
        assertEquals(digits36.substring(0, 35), field.getText().toString());
        assertEquals(new BigDecimal(digits36.substring(0, 35)), field.getVal());
        assertEquals("Maximum number of digits: 35", ShadowToast.getTextOfLatestToast());
    }

    @Test public void clearIconShowsWhileFocusedWithTextAndEmptiesTheField() {
        MyEditText field = inputRow(Country.WORLD);
        assertFalse(field.clearVisible);
        keys(field, "42");
        assertTrue(field.clearVisible);
        assertNotNull(field.getCompoundDrawables()[2]);
        // Two pixels from the right edge lands on the end drawable, where the clear icon sits.
        float x = field.getWidth() - 2;
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        // The down event alone leaves the text; it is cleared only by the up event.
        assertEquals("42", field.getText().toString());
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        TestApp.idle();
        assertEquals("", field.getText().toString());
        assertEquals(0, field.getVal().signum());
        assertFalse(field.clearVisible);
        assertNull(field.getCompoundDrawables()[2]);
    }

    /**
     * With French display settings the comma is the decimal separator.
     */
    @Config(qualifiers = "fr-rFR")
    @Test public void theDisplayLocaleSetsTheSeparatorAndTheFormat() {
        MyEditText field = inputRow(Country.FR);
        // '.' keys are ignored and ',' is accepted, so "1234.5,67" becomes "12345,67".
        keys(field, "1234.5,67");
        assertEquals("12345,67", field.getText().toString());
        assertEquals(0, new BigDecimal("12345.67").compareTo(field.getVal()));
        MainActivity activity = (MainActivity) field.getContext();
        // Read from the JDK's French symbols so the test does not depend on which space character
        // they use for grouping.
        char group = DecimalFormatSymbols.getInstance(Locale.FRANCE).getGroupingSeparator();
        // France starts in reverse with a 20% tax: 12345.67 / 1.2 gives a price of 10288.06 and a
        // tax of 2057.61, both shown with grouping and a comma.
        assertEquals("10" + group + "288,06", activity.getPriceLine().getTail().getText().toString());
        assertEquals("2" + group + "057,61", activity.getTax().getLines().get(0).getTail().getText().toString());
        // The rate label uses the comma too, so 5.5 shows as 5,5.
        assertEquals("TVA 5,5%", activity.getTax().getLines().get(2).getHeadTitle().getText().toString());
    }
}
