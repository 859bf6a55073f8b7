/*
 * Tip feature, initialised with RateType.Tip. Its total is the current line's rate, and zero while
 * the feature is inactive.
 */
package com.garvotia.evercal;

import android.content.SharedPreferences;

import app.ui.RateType;

import java.math.BigDecimal;

import javax.inject.Inject;

public class Tip extends Feature {

    @Inject
    public Tip(MainActivity activity, SharedPreferences settings) {
        super(activity, settings);
        init(RateType.Tip);
    }

    @Override
    public void setCompoundTotal(BigDecimal ignore) {
    }

    @Override
    public BigDecimal getTotal() {
        // The result is a rate, not an amount. Inactive gives zero.
        return isActive()? getCurLine().getRate() : BigDecimal.ZERO;
    }

}
