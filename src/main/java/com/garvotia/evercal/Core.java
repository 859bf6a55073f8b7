/*
 * Recalculates the bill whenever the watched text changes: from the current line's value, the
 * combined discount and tip rate and the tax, it computes a subtotal and a total and writes them
 * into the activity's lines. In normal mode the entered price produces the total. In reverse mode
 * the entered value is worked back through tax and then discount and tip, and the result goes to
 * the price line. update runs the same calculation without an edit, then refreshes subtotal
 * visibility.
 */
package com.garvotia.evercal;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import butterknife.ButterKnife;

import java.math.BigDecimal;
import java.util.Locale;

public class Core implements TextWatcher {
	
	public MainActivity activity;
	public Discount discount;
	public Line mSubtotalLine;
	public Tax tax;
	public Tip tip;
	public String lastText;
	public long numEntries;
	
	/**
	 * Binding fills mSubtotalLine from the main layout, so that layout must already exist and
	 * contain the subtotal view.
	 */
	public Core(MainActivity act) {
		
		activity = act;
		ButterKnife.bind(this, activity.getMainLayout());
		discount = activity.getDiscount();
		tip = activity.getTip();
		tax = activity.getTax();
	}
	
	public void setTailScale(int scale) {mSubtotalLine.mTailShow.setScale(scale);}
	public void setNumEntries(long num) {numEntries = num;}
	public Line getSubtotalLine() {return mSubtotalLine;}
	
	public final void updateSubtotalVisibility() { //shown only when both discount and tax are active
		
		if (!activity.isInitialized()) {return;}
		mSubtotalLine.setVisibility(discount.isActive() && tax.hasActiveTax()? View.VISIBLE: View.GONE);
	}
	
	public void checkSubtotalEllipsis() {
		
		// The layout is null until the text has been laid out, so the check is skipped then;
		// getEllipsisCount(0) inspects only the first line.
		if ((mSubtotalLine.getHeadTitle().getLayout() != null) && (mSubtotalLine.getHeadTitle().getLayout().getEllipsisCount(0) > 0)) {
			if (!MainApplication.PRODUCTION) {
				
				throw new RuntimeException("subtotal head ellipsized");
			}
			else {activity.logSilentEvent("Silent exception", "subtotal head ellipsized", -1 ,
					null, 4);}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		if (!activity.isInitialized()) {return;}
		Line resultLine;
		final boolean reverse = activity.isReverse();
		if (!reverse) {resultLine = activity.getTotalLine();}
		else {resultLine = activity.getPriceLine();}
		if (resultLine == null) return;
		final BigDecimal price = activity.getCurrentLine().getVal();
		BigDecimal newTotal;
		BigDecimal newSubtotal;
		// The combined discount and tip rate. For example, price 100 with a rate of 0.15 gives 85
		// before tax.
		final BigDecimal discountTipRate = discount.getTotal().add(tip.getTotal(), Line.MC);
		// With rounded taxes the total is the subtotal plus tax.getTotalValue() after
		// updateValues, rather than the subtotal times one plus the main rate.
		if (tax.isRoundTaxes() && !reverse) {
			newSubtotal = price.subtract(price.multiply(discountTipRate), Line.MC);
			tax.updateValues(newSubtotal);
			newTotal = newSubtotal.add(tax.getTotalValue());
		}
		else {
			if (!reverse) {newSubtotal = price.subtract(price.multiply(discountTipRate), Line.MC);}
			else {newSubtotal = price.divide(BigDecimal.ONE.add(tax.getMainRate(), Line.MC), Line.MC);}
			// Subtotal 85 with main rate 0.13 gives total 96.05.
			if (!reverse) {newTotal = newSubtotal.multiply(BigDecimal.ONE.add(tax.getMainRate(), Line.MC));}
			else {newTotal = newSubtotal.divide(BigDecimal.ONE.subtract(discountTipRate, Line.MC), Line.MC);}
		}
		
		resultLine.setVal(newTotal);
		// Discount and tip lines work from the undiscounted amount: the entered price normally,
		// the solved price in reverse.
		final BigDecimal validityPrice = reverse? newTotal: price;
		mSubtotalLine.setVal(newSubtotal);
		discount.updateLineValues(validityPrice);
		tip.updateLineValues(validityPrice);
		tax.updateValues(newSubtotal);
		if ((s != null) && (!s.toString().equals(lastText))) { //count distinct edits
			
			++numEntries;
			lastText = s.toString();
		}
		// The dialog appears after more than 12 distinct edits on a Canadian French locale;
		// clearing the flag first keeps later edits from opening it again.
		if (activity.isDisplocShowable() && (numEntries > 12) && activity.isInitialized() && activity.getDeviceLocale().equals(Locale.CANADA_FRENCH)) {
			
			activity.setDisplocShowable(false);
			new FragmentDispLoc().show(activity.getFragmentManager().beginTransaction(), "disploc_fragment");
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
	
	public void update() { //recomputes the values and the subtotal visibility
		
		// A null text skips the edit counting, since that branch requires non-null text.
		afterTextChanged(null);
		updateSubtotalVisibility();
	}
}
