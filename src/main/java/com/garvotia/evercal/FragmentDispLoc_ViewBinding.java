/*
 * Binds FragmentDispLoc's explanation text and separator list from its inflated layout, and unbind
 * nulls both fields again.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class FragmentDispLoc_ViewBinding implements Unbinder {
  public FragmentDispLoc target;

  public FragmentDispLoc_ViewBinding(FragmentDispLoc target, View source) {
    this.target = target;

    target.mToChange = Utils.findRequiredViewAsType(source, R.id.toChangeAgainText, "field 'mToChange'", TextView.class);
    target.mList = Utils.findRequiredViewAsType(source, R.id.displocList, "field 'mList'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentDispLoc target = this.target;
    // Unbinding a second time throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToChange = null;
    target.mList = null;
  }
}
