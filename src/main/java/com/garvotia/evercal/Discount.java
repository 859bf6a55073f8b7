/*
 * Holds a discount amount for the RateType.Disc feature: setCompoundTotal stores the value as
 * given, and getTotal returns it only while isActive() is true, otherwise zero.
 */
package com.garvotia.evercal;

import android.content.SharedPreferences;

import app.ui.RateType;

import java.math.BigDecimal;

import javax.inject.Inject;

public class Discount extends Feature {

    public BigDecimal discount = BigDecimal.ZERO;

    @Inject
    public Discount(MainActivity activity, SharedPreferences prefs) {
        super(activity, prefs);
        init(RateType.Disc);
    }

    @Override
    public void setCompoundTotal(BigDecimal value) {
        discount = value;
    }

    @Override
    public BigDecimal getTotal() {
        return isActive() ? discount : BigDecimal.ZERO;
    }
}
