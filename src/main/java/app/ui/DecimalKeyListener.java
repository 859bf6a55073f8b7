/*
 * Key listener for unsigned decimal input that accepts digits plus one locale decimal separator.
 * The separator comes from the activity's display locale, with ',' used in place of the Arabic
 * decimal separator. It is written into slot 0 of acceptedChars, the set the base
 * DigitsKeyListener filters against.
 */
package app.ui;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

import com.garvotia.evercal.MainActivity;

import java.text.DecimalFormat;

public class DecimalKeyListener extends DigitsKeyListener {

  public MainActivity activity;
  public char decimalSeparator;
  public char[] acceptedChars;
  public char groupingSeparator = ',';
  public char arabicDecimalSeparator = '٫';

  public DecimalKeyListener(MainActivity activity) {
    super(false, true); // decimal
    this.decimalSeparator = '.';
    this.acceptedChars = new char[]{decimalSeparator, '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    this.activity = activity;
    this.updateDecimalSeparator();
  }

  /**
   * Overwrites slot 0 in place, so a second call after the display locale changes updates the
   * accepted characters on the same listener.
   */
  public void updateDecimalSeparator() {
    decimalSeparator = ((DecimalFormat) DecimalFormat.getNumberInstance(activity.getDisplayLocale())).getDecimalFormatSymbols().getDecimalSeparator();
    if (decimalSeparator == arabicDecimalSeparator) {
      decimalSeparator = groupingSeparator;
    }
    this.acceptedChars[0] = decimalSeparator;
  }

  @Override
  public int getInputType() {
    return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
  }

  @Override
  public CharSequence filter(CharSequence source,
                             int start,
                             int end,
                             Spanned dest,
                             int dstart,
                             int dend) {
    // The current text with the replaced range removed. Example: with "1.5", typing "." at the end
    // is dropped, but replacing the existing "." with a new one is kept.
    String oldString = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length());
    String newString = source.subSequence(start, end).toString();
    // Drops the whole input if the text kept outside the replaced range already has a separator
    // and the input has one too.
    if (oldString.contains(Character.toString(decimalSeparator))
        && newString.contains(Character.toString(decimalSeparator))) {
      return "";
    }
    return super.filter(source, start, end, dest, dstart, dend);
  }

  @Override
  public char[] getAcceptedChars() {
    return acceptedChars;
  }
}
