/*
 * An amount-entry field that keeps a parsed BigDecimal beside its text. The valueType attribute
 * picks a formatter and a default text: DecimalAmountField for price and text, RateAmountField for
 * rate. As the user types, onTextChanged limits the input through the formatter, stores the parsed
 * value and rewrites the text only when limiting changed it. Focus changes reformat the text from
 * the stored value, apply end padding and layout direction, and swap the default text in or out.
 * setInput makes the field the activity core's live input or takes it out of that role.
 */
package com.garvotia.evercal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.ui.AmountField;
import app.ui.DecimalAmountField;
import app.ui.RateAmountField;
import app.ui.ClearableEditText;
import app.ui.ValueHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

public class MyEditText
extends ClearableEditText
implements ValueHolder
{
    /**
     * Starts at zero. onTextChanged and setVal update it.
     */
    public BigDecimal value = BigDecimal.ZERO;
    public AmountField formatter;
    public MainActivity activity;
    public CharSequence defaultText;
    public boolean plainText;
    public boolean endPadding;
    public boolean isNumeric;
    /**
     * Created on the first addTextChangedListener. Only watchers added through this class are
     * tracked.
     */
    public ArrayList<TextWatcher> watchers = null;

    public enum ValueType { price, rate, text }

    @SuppressLint("SetTextI18n")
    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            setText("abc");
            return;
        }
        // getActivity unwraps context wrappers, so a themed wrapper around the MainActivity still
        // works.
        activity = (MainActivity)getActivity(context);

        String valueTypeName = "notset";
        defaultText = "notset";
        if (attrs != null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(attrs, R.styleable.MyEditText, 0, 0);
            try {
                valueTypeName = a.getString(R.styleable.MyEditText_valueType);
                defaultText = a.getString(R.styleable.MyEditText_defaultText);
                endPadding = a.getBoolean(R.styleable.MyEditText_endPadding, false);
            }
            finally {
                a.recycle();
            }
            if (valueTypeName == null) valueTypeName = "notset";
            if (defaultText == null) defaultText = "notset";
        }
        // A missing attribute set or a missing valueType falls back to price. Any name other than
        // price, rate or text makes valueOf throw IllegalArgumentException.
        if (valueTypeName.equals("notset")) valueTypeName = "price";

        // Every branch sets defaultText, replacing any defaultText attribute read above.
        switch(ValueType.valueOf(valueTypeName))
        {
            case price:
                formatter = new DecimalAmountField(activity, this);
                defaultText = "0"; // default for price and rate
                break;
            case rate:
                formatter = new RateAmountField(activity, this);
                defaultText = "0"; // default for price and rate
                break;
            case text:
                formatter = new DecimalAmountField(activity, this);
                defaultText = "";   // default for text
                plainText = true;
                break;
        }
        // Only text fields are non-numeric. This flag decides layout direction in onFocusChanged.
        isNumeric = valueTypeName.equals("price") ||
                   (valueTypeName.equals("rate"));
    }

    public MyEditText(Context context) {
        // Skips attribute parsing, so formatter stays null, and the context itself must be a
        // MainActivity, with no wrapper unwrapping.
        super(context);
        activity = (MainActivity)context;
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        activity = (MainActivity)context;
    }

    /**
     * Walks base contexts until it finds an Activity, e.g. a ContextThemeWrapper around an
     * activity yields that activity. Null, or a chain with no Activity, returns null.
     */
    public static Activity getActivity(Context context) {
        if (context == null) return null;

        if (context instanceof Activity) return (Activity)context;

        if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper)context).getBaseContext());
        }
        return null;
    }

    /**
     * Compares the counts and positions of ForegroundColorSpans pairwise, in order. The current text
     * must be a SpannableStringBuilder, or the cast throws.
     */
    public final boolean hasSpanChanges(Editable limited, CharSequence current) {
        ForegroundColorSpan[] currentSpans = ((SpannableStringBuilder)current).getSpans(0, current.length(), ForegroundColorSpan.class);
        ForegroundColorSpan[] limitedSpans = limited.getSpans(0, limited.length(), ForegroundColorSpan.class);
        if (currentSpans.length != limitedSpans.length) return true;

        // Spans are paired by array index, so equal sets in a different order count as a change.
        for (int i = 0; i < currentSpans.length; i++) {
            if (((SpannableStringBuilder)current).getSpanStart(currentSpans[i]) != limited.getSpanStart(limitedSpans[i])) return true;
            if (((SpannableStringBuilder)current).getSpanEnd(currentSpans[i])   != limited.getSpanEnd(limitedSpans[i])) return true;
        }
        return false;
    }

    @Override public void addTextChangedListener(TextWatcher watcher) {
        if (watchers == null) watchers = new ArrayList<>();
        watchers.add(watcher);
        super.addTextChangedListener(watcher);
    }

    public void clearWatchers() {
        // Removes through super so the list is not changed while being iterated, which the
        // overridden remove would do. Then it drops the list.
        if (watchers != null) {
            for (TextWatcher watcher: watchers)
                super.removeTextChangedListener(watcher);
            watchers.clear();
            watchers = null;
        }
    }

    @Override
    public BigDecimal getVal() {
        return value;
    }

    @Override public void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // activity is null in the layout editor, or when the context chain held no Activity.
        if (activity == null) return;

        // Numeric text is rebuilt from the stored value on every focus change.
        if (!plainText) setText(formatter.format(value));

        if (endPadding) {
            ltr = TextUtils.getLayoutDirectionFromLocale(
                Locale.getDefault()) == LAYOUT_DIRECTION_LTR;
            // The end side is the right padding in LTR and the left padding in RTL.
            int endPaddingPx = (int)getResources().getDimension(focused
              ? R.dimen.in_end_padding_focused
              : R.dimen.in_end_padding_notfocused);
            if (ltr) setPadding(getPaddingLeft(), getPaddingTop(), endPaddingPx, getPaddingBottom());
            else       setPadding(endPaddingPx, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }

        // Example: a price field with default "0" that gains focus while showing "0" is cleared to
        // "". When it loses focus while empty, it shows "0" again.
        CharSequence defText = focused ? "" : defaultText;
        if (focused) {
            if (getText().toString().equals(defaultText))
                setText(defText);
        }
        else {
            // Losing focus also makes the field unfocusable. It needs setMyFocusable(true) or
            // setInput(true) before it can take focus again.
            setMyFocusable(false);
            if (getText().toString().equals("")) setText(defText);
        }

        // Outside LTR layouts, focused numeric fields are laid out left-to-right
        if (!ltr) {
            // Example under RTL: a focused price field lays out LTR with START gravity. An
            // unfocused or text field lays out RTL with END gravity.
            boolean layoutLtr = focused && isNumeric;
            setLayoutDirection(layoutLtr ? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);
            setGravity(layoutLtr ? Gravity.START : Gravity.END);
        }

        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    // Keep the caret at the end of the text
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        setSelection(getText().length());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (activity == null) return;
        if (plainText) {
            super.onTextChanged(s, start, before, count);
            return;
        }
        // The value is parsed from the limited copy, not from the raw typed text.
        Editable	stripped = formatter.enforceLimits(s);
        value = formatter.parse(stripped);
        // setText re-enters this method, and the comparison keeps text that is already limited
        // from being set again. The current text must be a SpannableStringBuilder for the span
        // check.
        if (!stripped.toString().equals(s.toString())
            || hasSpanChanges(stripped, s)) {
            setText(stripped);
        }
        super.onTextChanged(s, start, before, count);
    }

    @Override public void removeTextChangedListener(TextWatcher watcher) {
        if (watchers != null) {
            // Only the first matching entry leaves the list.
            int i = watchers.indexOf(watcher);
            if (i >= 0) {
                watchers.remove(i);
            }
        }
        super.removeTextChangedListener(watcher);
    }

    public void setDefaultText(CharSequence defaultText) {
        this.defaultText = defaultText;
    }

    public void setInput(boolean input) {
        // Disabling drops the core watcher before focusability and visibility change. Enabling
        // adds it after the field is visible, then takes focus. Two enabling calls register the
        // core twice.
        formatter.setKeepSeparator(input);
        if (!input) {
            removeTextChangedListener(activity.getCore());
        }

        setMyFocusable(input);
        setVisibility(input ? View.VISIBLE : View.GONE);
        if (input) {
            addTextChangedListener(activity.getCore());
            requestFocus();
        }
    }

    public void setMyFocusable(boolean focusable) {
        if (activity == null) return;

        // Text fields take the activity's key listener and numeric fields take its helper. If that
        // listener is null, focusability stays unchanged.
        KeyListener kl = plainText ? activity.getKeyListener() : activity.getHelper();
        if (kl == null) return;

        // Disabling keeps the last key listener and only clears focusability.
        if (focusable) setKeyListener(kl);

        setFocusableInTouchMode(focusable);
        setFocusable(focusable);
        // The no-suggestions input type is applied only when a text field becomes focusable.
        if (focusable && plainText) setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
    }

    // Gives up the field: its focus and the soft keyboard it holds.
    public void hideKeyboard() {
        clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
            .hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void setScale(int decimalDigits) {
        formatter.setMinFractionDigits(decimalDigits);
        // Example: setScale(2) gives min 2 and max 2 digits with decimals off, and min 2 and max 4
        // with decimals on.
        formatter.setMaxFractionDigits(activity.isShowDecimals() ? 4 : 2);
    }

    @Override
    public void setVal(BigDecimal val) {
        // setText first runs onTextChanged, which stores the parsed text. val then replaces it,
        // keeping any precision the display dropped.
        setText(formatter.format(val));
        value = val;
    }
}
