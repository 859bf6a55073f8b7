/*
 * An EditText that shows a clear icon at its end while it is focused and not empty, and empties
 * the text when that icon is tapped. initView registers the view as its own touch and focus
 * listener through super and passes itself to a TextChangeWatcher. Listeners set by callers are
 * stored and called after the view's own handling. Copy-paste, long press and suggestions are
 * turned off, and once lockClear runs the icon stays hidden.
 */
package app.ui;

import android.support.v7.widget.AppCompatEditText;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.garvotia.evercal.R;

import java.util.Locale;

/**
 * Custom editText that shows the little "X" that lets users remove text
 */
public class ClearableEditText extends AppCompatEditText
        implements View.OnTouchListener,
        View.OnFocusChangeListener, TextChangeWatcher.TextChangeListener {
    /**
     * Set once in initView from the default locale; decides which side holds the icon and which
     * edge the tap test measures from.
     */
    public boolean ltr;
    /**
     * True between an ACTION_DOWN and its ACTION_UP; only an UP that follows a DOWN triggers
     * performClick.
     */
    public boolean touchPressed = false;

    /**
     * Treats null the same as zero length.
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    public Drawable clearIcon;

    public boolean clearVisible;
    /**
     * Once true, setEndDrawableVisibility returns early, so clearVisible keeps its last value.
     */
    public boolean clearLocked;

    /**
     * The overridden setters store caller listeners here, because the view itself is what super
     * holds as the real listener.
     */
    public OnFocusChangeListener userFocusListener;
    public OnTouchListener userTouchListener;

    /**
     * Returning false from onCreateActionMode stops the text selection action mode, so no copy or
     * paste menu appears.
     */
    public class NoOpActionModeCallback implements ActionMode.Callback {
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }
    }

    public ClearableEditText(Context context) {
        super(context);
        initView();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    public boolean isSuggestionsEnabled() {
        return false;
    }

    /**
     * Scales by the screen's horizontal physical dpi over the 160 dpi baseline, not by display
     * density: with xdpi 320, 17 dp becomes 34 px.
     */
    public final int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round(dp * density);
    }

    public final void initView() {
        ltr = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR;

        // Disable copy-paste
        setCustomSelectionActionModeCallback(new NoOpActionModeCallback());
        setLongClickable(false);

        setEndDrawableVisibility(false);

        // Use compound drawable at each end relative to reading direction
        clearIcon = getResources().getDrawable(R.drawable.ic_cancel);
        // A 17 dp square shifted 2 dp down; onTouch assumes the same 17 dp width for its hit test.
        clearIcon.setBounds(0, dpToPx(2), dpToPx(17), dpToPx(19));

        // Uses super because this class's own setOnTouchListener and setOnFocusChangeListener only
        // store the caller's listener.
        super.setOnTouchListener(this);

        super.setOnFocusChangeListener(this);

        addTextChangedListener(new TextChangeWatcher(this, this));

    }

    private void setEndDrawableVisibility(boolean showClearIcon) {
        if (clearLocked) {
            return;
        }

        if (showClearIcon) {
            setCompoundDrawables(ltr ? null : clearIcon, null, ltr ? clearIcon : null, null);
        } else {
            setCompoundDrawables(null, null, null, null);
        }

        clearVisible = showClearIcon;
    }

    public void lockClear() {
        // Hides before locking; in the other order this call would return early and leave the icon
        // showing.
        setEndDrawableVisibility(false);
        clearLocked = true;
    }

    @Override
    public void onFocusChange(View v, boolean isFocused) {
        setEndDrawableVisibility(isFocused && isNotEmpty(getText()));

        // Propagate event up
        if (userFocusListener != null) {
            userFocusListener.onFocusChange(v, isFocused);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While the icon shows, touches within icon width plus drawable padding plus end padding
        // of the icon's edge are consumed and never reach the caller's listener; only ACTION_UP
        // empties the text. Example in LTR: width 500 px and a 60 px zone give a hit for x above
        // 440.
        if (clearVisible) {
            // Manual hit test
            boolean tappedX = false;
            final int iconWidth = dpToPx(17);
            int drawableWidth = iconWidth + getCompoundDrawablePadding() + getPaddingEnd();
            if (ltr) {
                tappedX = event.getX() > getWidth() - drawableWidth;
            } else {
                tappedX = event.getX() < drawableWidth;
            }

            if (tappedX) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    setText("");
                }
                return true;
            }
        }

        // Propagate event up
        return userTouchListener != null && userTouchListener.onTouch(v, event);
    }

    /**
     * Treats a press followed by a release as a click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class handles the event first. Returning true for ACTION_DOWN keeps the
        // matching ACTION_UP coming, and other actions return false.
        super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPressed = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (!touchPressed) {
                    return false;
                }
                touchPressed = false;
                performClick();
                return true;
            default: return false;
        }
    }

    @Override
    public boolean performClick() {
        // Always reports the click as handled.
        super.performClick();
        return true;
    }

    @Override
    public void onTextUpdated(AppCompatEditText text, String value) {
        // Text changes while unfocused are ignored, so text set from code doesn't bring up the
        // icon.
        if (!isFocused()) {
            return;
        }

        if (clearIcon != null) {
            setEndDrawableVisibility(isNotEmpty(value));
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        userTouchListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        userFocusListener = listener;
    }
}
