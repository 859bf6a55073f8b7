/*
 * Resizes the activity's scroll view and ad container from the window's visible display frame each
 * time this layout is measured, and that frame shrinks when the soft keyboard opens. The hosting
 * context must be a MainActivity. It supplies the toolbar, main layout, scroll view and ad layout
 * that the calculation reads and rewrites.
 */
package com.garvotia.evercal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class KbLinearLayout
extends LinearLayout {
    public MainActivity activity;

    @SuppressWarnings("all") public KbLinearLayout(Context context) {
        super(context);
        if (!isInEditMode()) activity = (MainActivity)context;
    }

    @SuppressWarnings("all") public KbLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) activity = (MainActivity)context;
    }

    @SuppressLint("NewApi")
    public KbLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) activity = (MainActivity)context;
    }

    public void adjustLayoutForKeyboard() {
        Rect rect = new Rect();

        getRootView().getWindowVisibleDisplayFrame(rect);
        int scrHeight = rect.bottom - rect.top;
        // A zero-height visible frame leaves both layouts as they were.
        if (scrHeight == 0) return;

        int toolbarHeight = activity.getToolbar().getHeight();
        // The status bar height comes from the platform dimen resource, looked up by name.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);

        int[] coord = new int[] {0,0};
        activity.getMainLayout().getLocationOnScreen(coord);
        // Screen y of the main layout's bottom edge, plus the current scroll offset.
        int bottomCalcHeight = coord[1]
                + activity.getMainLayout().getHeight()
                + activity.getScrollView().getScrollY();

        int newScrViewHeight = scrHeight - toolbarHeight;
        LinearLayout.LayoutParams svlp =
            new LinearLayout.LayoutParams(rect.right - rect.left, newScrViewHeight);
        activity.getScrollView().setLayoutParams(svlp);

        int newAdHeight = 0;
        // Example: scrHeight 1000, status bar 50, toolbar 100, bottomCalcHeight 1200 gives
        // 1000-1200+0+50 = -150. The height becomes 1200-100-50 = 1050, where it would otherwise
        // have stayed at 1000-100 = 900.
        if ((scrHeight - bottomCalcHeight + newAdHeight + statusBarHeight) <= 0)
            newScrViewHeight = bottomCalcHeight + newAdHeight - toolbarHeight - statusBarHeight;

        FrameLayout.LayoutParams adlp =
            new FrameLayout.LayoutParams(rect.right - rect.left, newScrViewHeight);
        activity.getAdLayout().setLayoutParams(adlp);
    }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are recomputed before the superclass measures, so children are measured with
        // the new layout params.
        adjustLayoutForKeyboard();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
