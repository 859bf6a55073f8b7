/*
 * A compound row that wraps a RateLine and shows a rate applied to a value. It inflates
 * line_tottax, binds the inner line, head and tail, and styles the head and tail. Outside layout
 * preview it activates the inner line and casts the context to MainActivity. Getters and setters
 * mostly forward to the inner line. setVal multiplies a subtotal by the rate before passing it on,
 * while setValRaw passes the value through unchanged.
 */
package com.garvotia.evercal;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import java.math.BigDecimal;

public class TottaxLine extends LinearLayout {

    public Context context;
    public MainActivity activity;
    public RateLine mLine;
    public TextView mHeadView;
    public MyTextView mTailView;
    public LinearLayout rootView;

    public TottaxLine(Context context) {
        super(context);
        init(context);
    }

    public TottaxLine(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TottaxLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final int dpToPx(int dp) {
        // The scale uses the horizontal physical dpi, not the density bucket. With an xdpi of 320,
        // 5dp becomes 5 × 320 / 160 = 10px.
        float px = dp * (context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT);
        return Math.round(px);
    }

    public void refreshColors() {
        // The inner line repaints itself first, and then this row's own tail is set to the
        // disabled colour.
        mLine.applyTextColors();
        int color = ContextCompat.getColor(activity, R.color.evercal_text_color_disabled_fromhtml);
        mTailView.setTextColor(color);
    }

    public final void init(Context context) {
        this.context = context;
        rootView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.line_tottax, this);
        // Binding must come before the lines below, which use mTailView and mHeadView.
        ButterKnife.bind(this, rootView);

        mTailView.setAdjustEllipsis(false);

        mHeadView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 18);
        mTailView.setTextSize (TypedValue.COMPLEX_UNIT_SP, 18);

        int padding = dpToPx(5);
        mHeadView.setPadding (padding, 0,padding, 0);
        mTailView.setPadding (0,0,padding, 0);
        // The right padding is also passed to setOrigPaddingRight, which keeps the tail's own
        // record of it in step with the padding set above.
        mTailView.setOrigPaddingRight(padding);

        mHeadView.setTag("tottax.head");
        mTailView.setTag("tottax.tail");

        // In layout preview, activity stays null and the inner line keeps its default inactive
        // state.
        if (!isInEditMode()) {
            mLine.setActive(true);
            activity = ((MainActivity)context);
        }
    }

    //== getters
    public BigDecimal getRate() {
        return mLine.getRate();
    }

    public TextView getTail() {
        return mLine.getTail();
    }

    public BigDecimal getVal() {
        return mLine.getVal();
    }

    //== setters
    public void setActive(boolean active) {
        // After the inner line updates, this row's head and tail are set to the disabled colour
        // whether active is true or false.
        mLine.setActive(active);

        int color = ContextCompat.getColor(activity, R.color.evercal_text_color_disabled_fromhtml);
        mHeadView.setTextColor(color);
        mTailView.setTextColor(color);
    }

    public void setColor(@ColorInt int color) {
        mLine.setColor(color);
    }

    public void setRate(BigDecimal rate) {
        mLine.setRate(rate);
    }

    /** applies tax or tip */
    public void setVal(BigDecimal subtotal) {
        // The subtotal is multiplied by the fraction rate. A subtotal of 20 at a rate of 0.05
        // passes 1.00 on. If the inner line is inactive, it ignores the value.
        mLine.setVal(subtotal.multiply(getRate()));
    }

    /* does not apply tax or tip */
    public void setValRaw(BigDecimal total) {
        mLine.setVal(total);
    }
}
