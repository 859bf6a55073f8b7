/*
 * Fills the percentage field and symbol of a FeatureLine from a source view after the parent
 * bindings run, and clears them on unbind; unbinding twice throws IllegalStateException.
 */
package com.garvotia.evercal;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

public class FeatureLine_ViewBinding extends Line_ViewBinding {
    public FeatureLine target;

    @UiThread
    public FeatureLine_ViewBinding(FeatureLine target, View source) {
        super(target, source);

        this.target = target;

        // Both views are required, so a layout missing either id makes the lookup throw.
        target.mPercentageValue = Utils.findRequiredViewAsType(source, R.id.percentageValue, "field 'mPercentageValue'", MyEditText.class);
        target.mPercentSymbol = Utils.findRequiredViewAsType(source, R.id.percentSymbol, "field 'mPercentSymbol'", TextView.class);
    }

    @Override
    public void unbind() {
        FeatureLine target = this.target;

        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.mPercentageValue = null;
        target.mPercentSymbol = null;

        super.unbind();
    }
}
