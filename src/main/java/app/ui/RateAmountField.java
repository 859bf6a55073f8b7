package app.ui;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.widget.TextView;

import com.garvotia.evercal.MainActivity;

import java.math.BigDecimal;

public class RateAmountField extends AmountField {

  public RateAmountField(MainActivity activity, TextView textView) {
    super(activity, textView);
    // Up to 5 decimals and 5 significant digits in total: "12.345" fits, while "12.3456" is
    // trimmed to "12.345".
    setMinFractionDigits(0);
    setMaxFractionDigits(5);
    this.maxDecimals = 5;
    setPrecision(5);
  }

  @Override
  public Editable format(BigDecimal amount) {
    // A zero rate in a focused edit field shows as empty so the user types over nothing.
    if (textView.isFocused() && isEditText() && amount.compareTo(BigDecimal.ZERO) == 0) {
      // When zero amount (and editing), show nothing
      return new SpannableStringBuilder("");
    }

    if (textView.isFocused() && isEditText()) {
      // Hide separators when typing (allow "incomplete" format)
      setGroupingUsed(false);
    } else {
      // Show separators ("complete format" when not editing)
      setGroupingUsed(true);
    }

    return new SpannableStringBuilder(displayFormat.format(amount));
  }
}
