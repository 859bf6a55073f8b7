/*
 * Plain data holder for one editable rate row: its title, its rate and an active flag. It is built
 * either with defaults for a discount or tax kind, or as a copy of a live RateLine. Getters and
 * setters simply read and write the fields.
 */
package com.garvotia.evercal;

import java.math.BigDecimal;

public class RateLineInfo {

    public MainActivity mActivity;
    public CharSequence mTitle = "n/a";
    public BigDecimal mRate;
    public boolean isActive;

    public RateLineInfo(MainActivity activity, FragmentEdit.RateKind rateKind) {
        mActivity = activity;
        // The default title comes from a string resource chosen by the kind: disc gets the
        // discount text, and every other kind gets the tax text.
        mTitle = (rateKind == FragmentEdit.RateKind.disc) ? mActivity.getText(R.string.discount_row) : mActivity.getText(R.string.tax_row);
        mRate = BigDecimal.ZERO;
        isActive = false;
    }

    public RateLineInfo(RateLine rateLine) {
        mTitle = rateLine.title.toString();
        // RateLine keeps a fraction, so the rate is multiplied by Line.ONEHUNDRED to store it as a
        // percent. This multiply uses no MathContext. This constructor leaves mActivity null.
        mRate = rateLine.getRate().multiply(Line.ONEHUNDRED);
        isActive = rateLine.isActive();
    }

    //== getters
    public BigDecimal getRate() {
        return mRate;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public boolean isActive() {
        return isActive;
    }

    //== setters
    public void setActive(boolean active) {
        isActive = active;
    }

    public void setRate(BigDecimal rate) {
        mRate = rate;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }
}
