/*
 * Binds the provinceList list view into FragmentProvince.mListView and clears it on unbind.
 * Because the target reference is dropped on the first unbind, a second call throws
 * IllegalStateException.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class FragmentProvince_ViewBinding implements Unbinder {
  public FragmentProvince target;

  public FragmentProvince_ViewBinding(FragmentProvince target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.provinceList, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentProvince target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
