/*
 * Connects an ArticleLineHolder to the views of one inflated article row and later disconnects it.
 * The constructor looks up four required views by id in the row and stores them in the holder's
 * fields. unbind clears those fields and its own target reference, so the holder no longer keeps
 * the row views.
 */
package com.garvotia.evercal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ArticleAdapter$ArticleLineHolder_ViewBinding implements Unbinder {

  public ArticleAdapter.ArticleLineHolder target;

  public ArticleAdapter$ArticleLineHolder_ViewBinding(ArticleAdapter.ArticleLineHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field when the id is absent or the
    // view has another type.
    target.head = Utils.findRequiredViewAsType(source, R.id.articleHead, "field 'head'", TextView.class);
    target.price = Utils.findRequiredViewAsType(source, R.id.articlePrice, "field 'price'", MyEditText.class);
    target.add = Utils.findRequiredViewAsType(source, R.id.addArticleIcon, "field 'add'", ImageView.class);
    target.rem = Utils.findRequiredViewAsType(source, R.id.remArticleIcon, "field 'rem'", ImageView.class);
  }

  @Override
  public void unbind() {
    ArticleAdapter.ArticleLineHolder target = this.target;
    // A second unbind call fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head = null;
    target.price = null;
    target.add = null;
    target.rem = null;
  }
}
