/*
 * Base for amount fields that parse typed text into BigDecimal and format amounts for a TextView.
 * It uses two number formats built for the activity's display locale. Subclasses set the limits
 * (precision, maxDecimals, fraction digits) in their constructors and implement format.
 * enforceLimits trims typed text to those limits, and parse turns text into a value, falling back
 * to zero. The decimal separator read from the display format is shared by the trimming and
 * trailing-zero logic.
 */
package app.ui;

import android.os.Build;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.EditText;
import android.widget.TextView;

import com.garvotia.evercal.MainActivity;
import com.garvotia.evercal.MainApplication;
import com.garvotia.evercal.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

public abstract class AmountField {

  public TextView textView;
  public MainActivity activity;
  public int minFractionDigits;
  public int maxFractionDigits;
  public int maxDecimals;
  public char decimalSeparator;
  /**
   * Largest total digit count enforceLimits allows; left at zero it makes enforceLimits throw, so
   * subclasses must call setPrecision.
   */
  public int precision;

  /**
   * Output only: rounds half up and starts without grouping; subclasses switch grouping and
   * fraction digits before each format call.
   */
  public DecimalFormat displayFormat;

  /**
   * Input only: set to return BigDecimal, which the casts after each parse call depend on.
   */
  public DecimalFormat parseFormat;

  public boolean keepSeparator;

  public boolean isEditText;

  public AmountField(MainActivity activity, TextView textView) {
    this.activity = activity;
    this.textView = textView;
    this.isEditText = textView instanceof EditText;

    Locale locale = this.activity.getDisplayLocale();
    // Arabic numbers are formatted with the Tunisian locale variant
    if (locale.getLanguage().equals("ar")) {
      locale = new Locale("ar", "tn");
    }
    this.parseFormat = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
    parseFormat.setParseBigDecimal(true);
    this.displayFormat = (DecimalFormat) DecimalFormat.getNumberInstance(locale);
    displayFormat.setRoundingMode(RoundingMode.HALF_UP);
    this.displayFormat.setGroupingUsed(false);

    this.decimalSeparator = displayFormat.getDecimalFormatSymbols().getDecimalSeparator();
  }

  public abstract Editable format(BigDecimal amount);

  /**
   * Leading zeros go first ("007" becomes "7", while "0.5" is kept because its second character is
   * the separator). Trailing characters are then dropped one at a time until the digit count fits
   * precision and the scale fits maxDecimals. Example with precision 5: "123456" has precision 6,
   * so a toast shows and the text becomes "12345".
   */
  public Editable enforceLimits(CharSequence source) {
    // Parsed before the leading zeros are stripped; BigDecimal precision ignores leading zeros, so
    // the checks below see the same value.
    BigDecimal amount = parse(source);

    // Remove leading zeroes
    while(source.length() > 1 && source.charAt(0) == '0' && source.charAt(1) != getDecimalSeparator()) {
      source = source.subSequence(1, source.length());
    }

    if (precision == 0) {
      activity.logException("precision is 0", true);
      throw new RuntimeException("precision is 0");
    }

    // Drop trailing characters until the value fits the precision
    if (adjustedPrecision(amount, source) > precision) {
      MainActivity.showToast(activity,
        activity.getString(R.string.toast_precision) + Integer.toString(precision));
      do {
        source = source.toString().substring(0, source.length() - 1);
        try {
          amount = (BigDecimal) parseFormat.parse(source.toString());
        } catch (ParseException e) {
          // A failed parse counts as zero (precision 1, scale 0) for the next loop test.
          amount = BigDecimal.ZERO;
          activity.logSilentEvent("Silent exception", "ParseException while adjusting precision", -1, null,
            17);
        }
      } while (adjustedPrecision(amount, source) > precision);
    }

    // Drop trailing characters until the value fits the allowed decimals
    if (adjustedScale(amount, source) > maxDecimals) {
      do {
        source = source.toString().substring(0, source.length() - 1);
        try {
          amount = (BigDecimal) parseFormat.parse(source.toString());
        } catch (ParseException e) {
          amount = BigDecimal.ZERO;
          activity.logSilentEvent("Silent exception", "ParseException while adjusting decimals", -1, null,
            18);
        }
      } while (adjustedScale(amount, source) > maxDecimals);
    }

    return new SpannableStringBuilder(source);
  }

  public char getDecimalSeparator() {
    return this.decimalSeparator;
  }

  public boolean isKeepSeparator() {
    return this.keepSeparator;
  }

  public void setKeepSeparator(boolean keepSeparator) {
    this.keepSeparator = keepSeparator;
  }

  public boolean isEditText() {
    return this.isEditText;
  }

  /**
   * Changes only displayFormat; parsing and enforceLimits are unaffected, as with the other
   * fraction-digit and grouping setters.
   */
  public void setMaxFractionDigits(int maxFractionDigits) {
    this.maxFractionDigits = maxFractionDigits;
    this.displayFormat.setMaximumFractionDigits(this.maxFractionDigits);
  }

  public void setPrecision(int precision) {
    this.precision = precision;
  }

  public void setGroupingUsed(boolean useGrouping) {
    displayFormat.setGroupingUsed(useGrouping);
  }

  public void setMinFractionDigits(int minFractionDigits) {
    this.minFractionDigits = minFractionDigits;
    this.displayFormat.setMinimumFractionDigits(this.minFractionDigits);
  }

  /**
   * Scale checked against maxDecimals; below API 24 it adds the text's trailing zeros, so a parsed
   * scale of 1 for "1.50" counts as 2.
   */
  public final int adjustedScale(BigDecimal amount, CharSequence string) {
    int scale = amount.scale();

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      // Below API 24, also count the trailing zeros of the text
      scale += countTrailingZeros(string);
    }

    return scale;
  }

  public final int adjustedPrecision(BigDecimal amount, CharSequence string) {
    int precision = amount.precision();

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      // Below API 24, also count the trailing zeros of the text
      precision += countTrailingZeros(string);
    }

    return precision;
  }

  /**
   * Counts '0' characters at the end only when the text contains the decimal separator: "100"
   * gives 0, "1.00" gives 2, and the separator stops the count in "0.00".
   */
  public final int countTrailingZeros(CharSequence string) {
    int trailingZeros = 0;
    String text = string.toString();

    if (!text.contains(Character.toString(getDecimalSeparator()))) {
      return trailingZeros;
    }

    while (trailingZeros < string.length()
      && string.charAt(string.length() - 1 - trailingZeros) == '0') {
      trailingZeros++;
    }

    return trailingZeros;
  }

  /**
   * Unparseable text yields zero. Empty text and a lone separator, both normal while typing,
   * return zero without logging; other failures are logged and, outside production builds, shown
   * as a toast.
   */
  public BigDecimal parse(CharSequence string) {
    BigDecimal amount;
    try {
      amount = (BigDecimal) parseFormat.parse(string.toString());
    } catch (ParseException e) {
      amount = BigDecimal.ZERO;

      boolean isEmpty = string.length() == 0;
      boolean containsOnlySeparator = string.length() == 1
        && string.charAt(0) == getDecimalSeparator();

      if (!isEmpty && !containsOnlySeparator) {
        activity.logSilentEvent("Silent exception", "Can't parse input to BD", -1, string, 19);
        if (!MainApplication.PRODUCTION) {
          MainActivity.showToast(activity, "Can't parse input to BD");
        }
      }
    }

    return amount;
  }
}
