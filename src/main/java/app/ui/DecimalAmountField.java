/*
 * Amount field for money values: typed text is limited to 35 digits and 4 decimals, and shown
 * amounts use 2 or 4 fraction digits depending on the activity's decimals setting. format chooses
 * grouping and fraction digits from focus state and passes the result through formatDecimalPart.
 * In RTL locales, unfocused text also gets trailing padding. enforceLimits reuses the base
 * trimming and then applies the same digit styling.
 */
package app.ui;

import android.support.v4.content.ContextCompat;

import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvotia.evercal.MainActivity;
import com.garvotia.evercal.R;

import java.math.BigDecimal;
import java.util.Locale;

public class DecimalAmountField extends AmountField {

  public DecimalAmountField(MainActivity activity, TextView textView) {
    super(activity, textView);
    setMinFractionDigits(activity.isShowDecimals() ? 4 : 2);
    setMaxFractionDigits(activity.isShowDecimals() ? 4 : 2);
    this.maxDecimals = 4;
    setPrecision(35);
  }

  /**
   * Builds an HTML font tag from the colour: "%x" of an opaque colour such as 0xFFFF8800 gives
   * "ffff8800", and dropping two characters leaves "ff8800".
   */
  public final Spanned colorize(CharSequence text, int colorRes) {
    int argbColor = ContextCompat.getColor(activity, colorRes);
    String hexStringColor = String.format("%x", argbColor);
    hexStringColor = hexStringColor.substring(2);         // Remove alpha channel
    return Html.fromHtml("<font color=" + '#' + hexStringColor + '>' + text + "</font>");  // Wrap color hex string in html tags
  }

  /**
   * Styling always applies while the field is focused, otherwise only when the activity shows
   * decimals. The text is kept plain up to the first decimal; the second turns orange when a third
   * exists and is 5 or more, and the third onward is greyed. Example: "12.3456" gives "12.3",
   * orange "4" and grey "56"; "1.2" comes back unchanged.
   */
  public final Editable formatDecimalPart(Editable formatted) {
    boolean shouldStyleDecimals;
    if (isEditText()) {
      if (!textView.isFocused()) {
        shouldStyleDecimals = activity.isShowDecimals();
      } else {
        // Should update with text
        shouldStyleDecimals = true;
      }
    } else {
      shouldStyleDecimals = activity.isShowDecimals();
    }
    if (!shouldStyleDecimals) {
      return formatted;
    }

    int decimalSeparatorIndex = formatted.toString().indexOf(getDecimalSeparator());
    if (decimalSeparatorIndex == -1) {
      // No decimal separator
      return formatted;
    }

    CharSequence decimalPart = new SpannedString(formatted.subSequence(decimalSeparatorIndex + 1, formatted.length()));
    Editable withoutDecimalPart = new SpannableStringBuilder(
      formatted.subSequence(0, formatted.length() - decimalPart.length()));
    if (decimalPart.length() == 0) {
      return withoutDecimalPart;
    }
    withoutDecimalPart.append(decimalPart.charAt(0));
    if (decimalPart.length() < 2) {
      return withoutDecimalPart;
    }
    CharSequence secondDecimal = new SpannedString(Character.toString(decimalPart.charAt(1)));
    withoutDecimalPart.append((decimalPart.length() > 2) && (decimalPart.charAt(2) > '4') ?
      colorize(secondDecimal, R.color.evercal_orange) : secondDecimal);
    if (decimalPart.length() > 2) {
      withoutDecimalPart.append(
        colorize(new SpannedString(decimalPart.subSequence(2, decimalPart.length())),
        R.color.evercal_text_color_disabled_fromhtml));
    }

    return withoutDecimalPart;
  }

  @Override
  public Editable enforceLimits(CharSequence source) {
    return formatDecimalPart(super.enforceLimits(source));
  }

  @Override
  public Editable format(BigDecimal amount) {
    if (textView.isFocused() && isEditText()) {
      if (amount.compareTo(BigDecimal.ZERO) == 0) {
        // When zero amount (and editing), show nothing
        return new SpannableStringBuilder("");
      }

      // Hide separators when typing (allow "incomplete" format)
      setGroupingUsed(false);
    } else {
      // Show separators ("complete format" when not editing)
      setGroupingUsed(true);
    }

    if (isEditText()) {
      boolean isEditing = textView.isFocused();
      // While editing, only typed digits appear (min 0). Up to 4 decimals are allowed while
      // keepSeparator is set or decimals are shown, otherwise 2.
      setMinFractionDigits(isEditing ? 0
        : (activity.isShowDecimals()
          ? 4 : 2));
      setMaxFractionDigits(
        (isKeepSeparator() || activity.isShowDecimals())
          ? 4 : 2);
    }

    Editable formatted = formatDecimalPart(new SpannableStringBuilder(displayFormat.format(amount)));
    boolean isRTL = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;

    if (isRTL && !textView.isFocused()) {
      // Pad the integer part to at least 5 digit widths
      int dotPosition = amount.compareTo(BigDecimal.ZERO) != 0 ? amount.toString().indexOf(".") : 1;
      if (dotPosition == -1) {
        // No dot
        dotPosition = amount.toString().length();
      }

      if (amount.signum() < 0) {
        dotPosition--; // It's one character wider when "-" present
      }

      int padding = 5 - dotPosition;
      for (int i = 0; i < padding; ++i) {
        // Pad with figure spaces
        formatted.append(new SpannableStringBuilder("\u2007"));
      }
    }

    return formatted;
  }
}
