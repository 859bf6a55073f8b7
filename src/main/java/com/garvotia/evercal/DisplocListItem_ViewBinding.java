/*
 * Binds and clears the three view fields of a DisplocListItem: the constructor looks up each
 * required id, checks its type and assigns it, and unbind sets the fields back to null.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DisplocListItem_ViewBinding implements Unbinder {
    public DisplocListItem target;

    public DisplocListItem_ViewBinding(DisplocListItem target, View view) {
        this.target = target;

        target.mTitle = Utils.findRequiredViewAsType(view, R.id.decsepTitle, "field 'mTitle'", TextView.class);
        target.mExample = Utils.findRequiredViewAsType(view, R.id.decsepExample, "field 'mExample'", TextView.class);
        target.mButton = Utils.findRequiredViewAsType(view, R.id.radioButton, "field 'mButton'", RadioButton.class);
    }

    @Override
    public void unbind() {
        DisplocListItem target = this.target;
        // Because target is cleared just below, a second unbind call finds null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitle = null;
        target.mExample = null;
        target.mButton = null;
    }
}
