/*
 * Looks up the editRates list view in the inflated layout and stores it in FragmentEdit.mListView.
 * unbind nulls that field and drops the target reference, so a second unbind throws
 * IllegalStateException.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class FragmentEdit_ViewBinding implements Unbinder {
  public FragmentEdit target;

  public FragmentEdit_ViewBinding(FragmentEdit target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.editRates, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentEdit target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
