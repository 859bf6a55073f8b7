/*
 * A labelled row view with a head (title plus optional article and reverse buttons) and a tail
 * that holds an amount. The tail is either a read-only MyTextView or an editable MyEditText. init
 * reads the lineTitle and showExtraButtons attributes, binds the child views and starts the row in
 * display mode. setInputLine later repoints mTailView at one tail widget or the other, so getVal,
 * setVal and the ".tail" tag follow the current mode. Outside the layout editor, the context must
 * be a MainActivity.
 */
package com.garvotia.evercal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import app.ui.ValueHolder;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Locale;

public class Line
extends LinearLayout
{
    /**
     * 35 significant digits, rounding half up.
     */
    public static final MathContext MC = new MathContext(35, RoundingMode.HALF_UP);
    public static final BigDecimal ONEHUNDRED = new BigDecimal("100");

    public Context context;
    public LinearLayout root;

    public MainActivity activity;
    public LinearLayout mHead;
    public TextView mHeadTitle;
    public ImageView mRevButton;
    public ImageView mArtButton;
    public TextView mSpacer;
    public MyEditText mTailEdit;
    public MyTextView mTailShow;
    public TextView mTailView;
    public SpannedString title;
    public boolean showExtraButtons;

    public Line(Context context) {
        super(context);
        init(context, null);
    }

    public Line(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Line(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressWarnings("deprecation")
    public final Drawable getDrawableCompat(int id) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
            ? activity.getResources().getDrawable(id)
            : activity.getResources().getDrawable(id, null);
    }

    public final String capitalize(String str) {
        return str  == null ||
               str.length() == 0
              ? str
              : str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    /**
     * The main layout must be a LinearLayout that directly holds this row.
     */
    public void removeFromParent() {
        ((LinearLayout)activity.getMainLayout()).removeView(root);
    }

    public final void init(Context context, AttributeSet attrs) {
        this.context = context;

        // With no attribute set this sentinel stays, and the title becomes "Notset".
        String titleAttr = "notset";
        if (attrs != null) {
            // Recycling in finally returns the array even if a read throws.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Line, 0, 0);
            try {
                titleAttr = a.getString(R.styleable.Line_lineTitle);
                showExtraButtons = a.getBoolean(R.styleable.Line_showExtraButtons, false);
            }
            finally {
                a.recycle();
            }
        }
        // Inflating with this as parent attaches the layout's children and returns this same view,
        // so root is the Line itself.
        root = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.line, this);
        if (!isInEditMode()) {
            activity = (MainActivity)context;
            // The binding runs only outside the layout editor, where the MainActivity cast
            // succeeds.
            ButterKnife.bind(this, root);

            mTailEdit.setOnClickListener(activity.focusClickListener);
            // Returning true consumes long presses, so the field's default long-press handling
            // never runs.
            mTailEdit.setOnLongClickListener(view -> true);
            mArtButton.setImageDrawable(getDrawableCompat(R.drawable.ic_editarticles));
            mRevButton.setImageDrawable(getDrawableCompat(R.drawable.ic_cancelreverse_not_selected));
            // Starts in display mode. Title is still null here, so the tail tag this sets is
            // redone below.
            setInputLine(false);

            // A null attribute gives an empty title. Otherwise only the first character is
            // upper-cased, e.g. "price" becomes "Price".
            title = titleAttr == null
                ? new SpannedString("")
                : new SpannedString(capitalize(titleAttr));
            mHeadTitle.setText(title);
            // Tags carry the title, e.g. "Price.head" and "Price.tail".
            mHeadTitle.setTag(title + ".head");
            mTailView.setTag(title + ".tail");

            // With no extra buttons the reverse button is GONE. On the total row it is VISIBLE,
            // and on any other row INVISIBLE, which keeps its space.
            mRevButton.setVisibility(!showExtraButtons ? View.GONE : isTotalRow() ? View.VISIBLE : View.INVISIBLE);

            // Under a right-to-left locale the display tail loses its left padding. Left-to-right
            // keeps it.
            boolean LTR = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LAYOUT_DIRECTION_LTR;
            mTailShow.setPadding(
                LTR ? mTailShow.getPaddingLeft() : 0,
                mTailShow.getPaddingTop(),
                mTailShow.getPaddingRight(),
                mTailShow.getPaddingBottom());
        }
    }

    /**
     * A row counts as the total row when its displayed title equals the total_row string.
     */
    public boolean isTotalRow() {
        return getHeadTitle().getText().toString().equals(activity.getString(R.string.total_row));
    }

    public void applyTextColors() {
        mHeadTitle.setTextColor(ContextCompat.getColor(context, R.color.evercal_text_color_secondary));
        mTailView.setTextColor(ContextCompat.getColor(context, R.color.evercal_text_color_primary));
    }

    public ImageView getArtButton() {
        return mArtButton;
    }

    public LinearLayout getHead() {
        return mHead;
    }

    public TextView getHeadTitle() {
        return mHeadTitle;
    }

    public ImageView getRevButton() {
        return mRevButton;
    }

    public TextView getSpacer() {
        return mSpacer;
    }

    public TextView getTail() {
        return mTailView;
    }

    public View getTailEdit() {
        return mTailEdit;
    }

    public CharSequence getTitle() {
        return title;
    }

    /**
     * mTailView is set by setInputLine to one of the two tail widgets, both of which are
     * ValueHolders.
     */
    public BigDecimal getVal() {
        return ((ValueHolder)mTailView).getVal();
    }

    public void setColor(int color) {
        mHeadTitle.setTextColor(color);
        mTailView.setTextColor(color);
    }

    /**
     * In input mode the title becomes clickable and focusable, the edit tail is shown and becomes
     * mTailView, and the display tail is hidden. Display mode reverses each of these.
     */
    public void setInputLine(boolean input) {
        mHeadTitle.setClickable(input);
        mHeadTitle.setFocusable(input);
        mHeadTitle.setFocusableInTouchMode(input);

        // The buttons carry identifying tags only in input mode.
        mArtButton.setTag(input ? "artButton" : "");
        mRevButton.setTag(input ? "revButton" : "");
        if (!showExtraButtons) {
            mArtButton.setVisibility(View.GONE);
            mRevButton.setVisibility(View.GONE);
        }
        else {
            mArtButton.setVisibility(input ? View.VISIBLE : View.INVISIBLE);
            mRevButton.setVisibility(isTotalRow() ? View.VISIBLE : View.INVISIBLE);
        }

        mTailEdit.setInput(input);
        // Both tails lose their tags first, so only the current tail carries "<title>.tail".
        mTailShow.setTag("");
        mTailEdit.setTag("");
        mTailShow.setVisibility(input ? View.GONE : View.VISIBLE);
        mTailView = input ? mTailEdit : mTailShow;
        mTailView.setTag(title + ".tail");
    }

    public void setScale(int scale) {
        mTailShow.setScale(scale);
        mTailEdit.setScale(scale);
    }

    public void setVal(BigDecimal val) {
        ((ValueHolder)mTailView).setVal(val);
    }
}
