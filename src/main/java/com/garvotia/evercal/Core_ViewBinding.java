/*
 * Binds Core's subtotal field to the required view with id subtotal in the given layout and clears
 * it on unbind; a second unbind throws IllegalStateException because target is already null.
 */
package com.garvotia.evercal;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Core_ViewBinding implements Unbinder {
  public Core target;

  public Core_ViewBinding(Core target, View source) {
    this.target = target;

    target.mSubtotalLine = Utils.findRequiredViewAsType(source, R.id.subtotal, "field 'mSubtotalLine'", Line.class);
  }

  @Override
  public void unbind() {
    Core target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubtotalLine = null;
  }
}
