/*
 * A read-only display of a BigDecimal amount, formatted by a rate or decimal formatter chosen from
 * the valueType attribute. On API 19 and 21 with a Canadian French device locale it draws its own
 * bold ellipsis as a right compound drawable. A layout listener then checks after each layout
 * whether the first line is ellipsized and swaps the right padding between the saved original and
 * a reduced value. setVal stores the value, reformats the text and rechecks the ellipsis when that
 * mode is on.
 */
package com.garvotia.evercal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import app.ui.AmountField;
import app.ui.DecimalAmountField;
import app.ui.RateAmountField;
import app.ui.TextDrawable;
import app.ui.ValueHolder;

import java.math.BigDecimal;
import java.util.Locale;

public class MyTextView
extends TextView
implements ValueHolder {
    public MainActivity activity;
    public BigDecimal value = BigDecimal.ZERO;
    public AmountField formatter;
    public TextDrawable ellipsisDrawable = null;
    public boolean adjustEllipsis;
    public int origPaddingRight = 0;
    public int ellipsisPaddingRight = 0;

    @SuppressLint("SetTextI18n")
    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            setText("abc");
            return;
        }
        activity = (MainActivity)context;
        String valueTypeName = "notset";
        if (attrs != null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(attrs, R.styleable.MyEditText, 0, 0);
            try {
                // Reads index 0 of the MyEditText attribute set as the value type name.
                valueTypeName = a.getString(0);
            } finally {
                a.recycle();
            }
            if (valueTypeName == null)
                valueTypeName = "notset";
        }
        if (valueTypeName.equals("notset"))
            valueTypeName = "price";

        // rate gets RateAmountField, while price and text get DecimalAmountField. Any other name
        // makes valueOf throw.
        formatter = (MyEditText.ValueType.valueOf(valueTypeName) == MyEditText.ValueType.rate)
            ? new RateAmountField(activity, this)
            : new DecimalAmountField(activity, this);
        setVal(BigDecimal.ZERO);

        // Saved before any ellipsis change, so hideEllipsisDrawable can restore it.
        origPaddingRight = getPaddingRight();
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT ||
             Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP)) {
            Locale deviceLocale = activity.getDeviceLocale();
            if (deviceLocale != null && deviceLocale.equals(Locale.CANADA_FRENCH))
                setAdjustEllipsis(true);
        }
    }

    public MyTextView(Context context) {
        // Skips attribute parsing, so formatter stays null and setVal cannot be used.
        super(context);
        activity = (MainActivity)context;
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (MainActivity)context;
    }

    public final int dpToPx(float dp) {
        float density = activity.getResources().getDisplayMetrics().xdpi;
        // Scales by xdpi over 160, e.g. xdpi 320 turns 8dp into 16px.
        return Math.round(dp * (density/DisplayMetrics.DENSITY_DEFAULT));
    }

    public final void showEllipsisDrawable() {
        setCompoundDrawables(null, null, ellipsisDrawable, null);
        setPadding(getPaddingLeft(), getPaddingTop(), ellipsisPaddingRight, getPaddingBottom());
    }

    public final float pxToSp(float px) {
        float scaledDensity = activity.getResources().getDisplayMetrics().scaledDensity;
        // Example: 42px at scaledDensity 3 gives 14sp.
        return px / scaledDensity;
    }

    /**
     * Kept in one field, so removal matches the instance that was added.
     */
    public OnLayoutChangeListener layoutListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateEllipsis();
        }
    };

    public void updateEllipsis() {
        if (getLayout() == null) return;
        // Nothing happens before the first layout exists. The ellipsis shows when the first line
        // has elided characters.
        if (getLayout().getEllipsisCount(0) == 0)
            hideEllipsisDrawable();
        else
            showEllipsisDrawable();
    }

    public final void hideEllipsisDrawable() {
        setCompoundDrawables(null, null, null, null);
        setPadding(getPaddingLeft(), getPaddingTop(), origPaddingRight, getPaddingBottom());
    }

    @Override
    public BigDecimal getVal() {
        return value;
    }

    public void setAdjustEllipsis(boolean adjust) {
        adjustEllipsis = adjust;
        if (adjustEllipsis) {
            ellipsisDrawable = new TextDrawable(activity, getPaint());
            ellipsisDrawable.setText("\u2026");
            ellipsisDrawable.setTextSizeSp(pxToSp(getTextSize()));
            ellipsisDrawable.setTypefaceStyle(getTypeface(), Typeface.BOLD);
            ellipsisDrawable.setTextColor(getCurrentTextColor());
            // The left edge sits 8dp before the drawable's origin and the top 1.66dp down,
            // shifting the glyph left and slightly lower.
            ellipsisDrawable.setBounds(new Rect(-dpToPx(8.f), dpToPx(1.66f),
                ellipsisDrawable.getIntrinsicWidth(), dpToPx(1.66f) + ellipsisDrawable.getIntrinsicHeight()));
            // Example: origPaddingRight 40px with 8dp = 16px gives 40 - 32 = 8px.
            ellipsisPaddingRight = origPaddingRight - (dpToPx(8.f) << 1);
            setCompoundDrawablePadding(0);

            addOnLayoutChangeListener(layoutListener);
        }
        else {
            // Turning the mode off stops the layout checks and restores the original padding and
            // no drawable.
            removeOnLayoutChangeListener(layoutListener);
            hideEllipsisDrawable();
        }
    }

    public void setOrigPaddingRight(int origPaddingRight) {
        this.origPaddingRight = origPaddingRight;
    }

    public void setScale(int decimalDigits) {
        formatter.setMinFractionDigits(decimalDigits);
        // Equal min and max always show exactly this many fraction digits.
        formatter.setMaxFractionDigits(decimalDigits);
    }

    @Override
    public void setVal(BigDecimal val) {
        value = val;
        setText(formatter.format(value));
        // Rechecks at once, besides the check after the next layout.
        if (adjustEllipsis) updateEllipsis();
    }
}
