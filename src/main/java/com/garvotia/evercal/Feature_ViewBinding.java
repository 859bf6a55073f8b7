/*
 * Fills Feature's mTopLayout with the top_layout view found under the source view, and nulls it on
 * unbind; a second unbind throws IllegalStateException.
 */
package com.garvotia.evercal;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Feature_ViewBinding implements Unbinder {
    public Feature target;

    @UiThread
    public Feature_ViewBinding(Feature target, View source) {
        this.target = target;

        target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mTopLayout'", KbLinearLayout.class);
    }

    @Override
    public void unbind() {
        Feature target = this.target;

        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.mTopLayout = null;
    }
}
