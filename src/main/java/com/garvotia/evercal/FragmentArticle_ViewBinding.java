/*
 * Binds the ListView with id editArticles into a FragmentArticle and nulls it on unbind.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.ListView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

public class FragmentArticle_ViewBinding implements Unbinder {
  public FragmentArticle target;

  public FragmentArticle_ViewBinding(FragmentArticle target, View source) {
    this.target = target;

    target.mListView = Utils.findRequiredViewAsType(source, R.id.editArticles, "field 'mListView'", ListView.class);
  }

  @Override
  public void unbind() {
    FragmentArticle target = this.target;
    // Unbinding twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListView = null;
  }
}
