/*
 * Binds the state list and search box of a FragmentUsState from a source view by id, each checked
 * for type. unbind nulls both fields and the target, so a second unbind finds no target and throws
 * IllegalStateException.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentUsState_ViewBinding implements Unbinder {
  public FragmentUsState target;

  public FragmentUsState_ViewBinding(FragmentUsState target, View source) {
    this.target = target;
    target.mListView = Utils.findRequiredViewAsType(source, R.id.stateList, "field 'mListView'", ListView.class);
    target.mSearchBox = Utils.findRequiredViewAsType(source, R.id.searchStates, "field 'mSearchBox'", MyEditText.class);
  }
  @Override
  public void unbind() {
    FragmentUsState target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mListView = null;
    target.mSearchBox = null;
  }
}
