/*
 * Fills eight MainActivity view fields from the source view by id: the top KbLinearLayout, scroll
 * view, main layout, ad container, toolbar and three Line rows. Each lookup is required, so a
 * missing id or a wrong view type fails while binding rather than at first use. unbind nulls every
 * field and the target, and a second unbind throws IllegalStateException.
 */
package com.garvotia.evercal;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;
    target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mTopLayout'", KbLinearLayout.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ScrollView.class);
    // The main layout is the one field taken as a plain View with no type check.
    // Line.removeFromParent later casts it to LinearLayout.
    target.mMainLayout = Utils.findRequiredView(source, R.id.main_layout, "field 'mMainLayout'");
    target.mAdLayout = Utils.findRequiredViewAsType(source, R.id.ad_layout, "field 'mAdLayout'", RelativeLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.mytoolbar, "field 'mToolbar'", Toolbar.class);
    target.mPriceLine = Utils.findRequiredViewAsType(source, R.id.price, "field 'mPriceLine'", Line.class);
    target.mTotalLine = Utils.findRequiredViewAsType(source, R.id.total, "field 'mTotalLine'", Line.class);
    target.mTotaltaxLine = Utils.findRequiredViewAsType(source, R.id.totalTax, "field 'mTotaltaxLine'", TottaxLine.class);
  }
  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mTopLayout = null;
    target.mScrollView = null;
    target.mMainLayout = null;
    target.mAdLayout = null;
    target.mToolbar = null;
    target.mPriceLine = null;
    target.mTotalLine = null;
    target.mTotaltaxLine = null;
  }
}
