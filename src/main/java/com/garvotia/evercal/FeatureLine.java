/*
 * A rate line that adds a percentage field and a percent symbol, places its root view in the price
 * row after the price view and any feature lines already there, and holds the compound rate that
 * Feature.recalcCompounds assigns. setRate caps the rate below 1 and copies it into the field as a
 * percent. Turning on a zero-rate line clicks that field.
 */
package com.garvotia.evercal;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannedString;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.RateType;

import java.math.BigDecimal;

public class FeatureLine extends RateLine {

    public MyEditText mPercentageValue;
    /**
     * Written only by setCmpdRate; it keeps its last value while the line is inactive.
     */
    public BigDecimal cmpdRate = BigDecimal.ZERO;
    public RateType funcType = RateType.notset;
    public TextView mPercentSymbol;

    public FeatureLine(Context context) {
        super(context);
        setupPriceRow();
    }

    /**
     * Turning highlighting off restores the normal colors through applyTextColors rather than
     * saving the previous ones.
     */
    public void setHighlighted(boolean lit) {
        if (lit) {
            int color = ContextCompat.getColor(context, R.color.evercal_orange);

            getHeadTitle().setTextColor(color);
            mTailView.setTextColor(color);
        } else {
            applyTextColors();
        }
    }

    @Override
    public void showRate(int color) {

    }

    @Override
    public void applyDisabledColor() {

    }

    @Override
    public void refresh() {

    }

    /**
     * Runs from the constructor, and the price view's parent must be a LinearLayout. Skipping
     * earlier feature lines keeps the rows in creation order: with children label, price and one
     * line, the new root goes in at index 3.
     */
    public final void setupPriceRow() {
        LinearLayout priceRow = (LinearLayout) activity.getPriceLine().getParent();

        // Ends up just past the price view.
        int priceRowIndex = 0;

        while (priceRowIndex < priceRow.getChildCount()) {
            int id = priceRow.getChildAt(priceRowIndex).getId();
            priceRowIndex++;

            if (id == R.id.price)
                break;
        }

        // The loop stops just past the price view, or at the end of a row without one.
        if (priceRowIndex == 0 || priceRow.getChildAt(priceRowIndex - 1).getId() != R.id.price) {
            activity.logException("Can't find price line", true);
            throw new RuntimeException("Can't find price line");
        }

        // Skip feature lines already placed after the price.
        while (priceRowIndex < priceRow.getChildCount()
                && priceRow.getChildAt(priceRowIndex) instanceof FeatureLine)
            priceRowIndex++;

        priceRow.addView(root, priceRowIndex);

        TypedValue typedValue = new TypedValue();
        // Gives the head the theme's touch-feedback background.
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        getHeadTitle().setBackgroundResource(typedValue.resourceId);

        mPercentageValue.setVisibility(View.VISIBLE);
        mPercentageValue.lockClear();

        mPercentSymbol.setVisibility(View.VISIBLE);
    }

    public BigDecimal getCmpdRate() {
        return cmpdRate;
    }

    public MyEditText getPercentageValue() {
        return mPercentageValue;
    }

    /**
     * Clicking runs whatever listener the field has at that moment; Feature.addLine attaches one
     * that makes this curLine and focuses the field.
     */
    @Override
    public void setActive(boolean newState) {
        super.setActive(newState);

        if (newState && getRate().compareTo(BigDecimal.ZERO) == 0) {
            mPercentageValue.callOnClick();
        }
    }

    public void setCmpdRate(BigDecimal newRate) {
        cmpdRate = newRate;
    }

    public void setFuncType(RateType newType) {
        funcType = newType;
    }

    @Override
    public void setRate(BigDecimal rate) {
        // Rates of 1 (100 percent) or more are replaced by 0.999, for example 1.5 becomes 0.999.
        if (rate.compareTo(BigDecimal.ONE) >= 0)
            rate = new BigDecimal("99.9").divide(Line.ONEHUNDRED, Line.MC);

        super.setRate(rate);

        // Shows the stored fraction as a percent, for example 0.15 as 15.
        mPercentageValue.setVal(getRate().multiply(Line.ONEHUNDRED, Line.MC));
        activity.refreshCore();
    }

    /**
     * Tags combine the row title and the index. setTitle overwrites the head and tail tags with
     * title-based ones, so whichever runs last wins.
     */
    public void setTag(int tag) {
        String headText = activity.getResources().getString(funcType == RateType.Disc ?
                R.string.discount_row : R.string.tip_row);
        String tagPrefix = headText + Integer.toString(tag);

        setTag(tagPrefix + ".line");
        getHeadTitle().setTag(tagPrefix + ".head");
        mTailView.setTag(tagPrefix + ".tail");
        mPercentageValue.setTag(tagPrefix + ".value");
    }

    @Override
    public void setTitle(CharSequence newTitle) {
        title = new SpannedString(newTitle);
        getHeadTitle().setTag(title + ".head");
        mTailView.setTag(title + ".tail");
        getHeadTitle().setText(title);
    }
}
