/*
 * Manages an ordered list of rate lines (discount or tip, chosen by funcType) and one shared
 * slider panel that edits the percentage of curLine. Lines come from preferences through init,
 * loadState and addLine, or from an adapter through setRatesAdapter, and addLine attaches each
 * line's click, long-click and text listeners. Rates are held as fractions, while the slider, its
 * label and each line's field show percents. refresh recomputes anyLineActive, slider visibility,
 * first-line percent visibility and compound rates, then asks the activity to redraw. Unless
 * allowSimulFeat is set, turning a line on turns every other line off.
 */
package com.garvotia.evercal;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import app.ui.RateAmountField;
import app.ui.RateType;
import app.ui.DiscountEditFragment;
import app.ui.RateListProvider;
import app.ui.SimulDiscountListener;
import app.ui.SimulDiscountDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.MissingResourceException;

// This class encapsulates a "feature" on the MainActivity.  The feature is represented on the
// screen by a set of "lines" (each represented by an instance of FeatureLine).

public abstract class Feature implements RateListProvider, SimulDiscountListener {

    /**
     * Order matters: recalcCompounds applies rates in this order, and the index is the tag in
     * saved-state and crash-log keys.
     */
    public ArrayList<FeatureLine> lines = new ArrayList<>();
    /**
     * The line that the slider and seekbar write to; addLine points it at each new line, a tap on
     * a percentage field points it at that line, and init resets it to the first line.
     */
    public FeatureLine curLine;
    public boolean visible = true;
    public RateType funcType = RateType.notset;
    /**
     * Cached by refresh and read by isActive, so it can lag until the next refresh.
     */
    public boolean anyLineActive;
    public MainActivity activity;

    /**
     * The line whose toggle waits until the simultaneous-feature dialog answers through onAllowed.
     */
    public FeatureLine pendingLine;
    /**
     * Cleared before the dialog is shown, so the dialog appears at most once until reset or a
     * saved true value turns it back on.
     */
    public boolean showSimulFeatDialog;
    public boolean allowSimulFeat;
    public SharedPreferences prefs;
    public RelativeLayout sliderFragment;
    public TextView sliderTitle, sliderValue;
    public SeekBar slider;
    public TextView sliderDone;
    public FragmentEdit editFragment;
    public SeekBar.OnSeekBarChangeListener seekBarListener;

    @BindView(R.id.top_layout)
    public KbLinearLayout mTopLayout;

    /**
     * Counts every onProgressChanged call, including calls caused by setProgress in code.
     */
    public int mSeekbarListenerIters;

    /**
     * ButterKnife.bind fills mTopLayout, and the slider views are looked up in the activity, so
     * the activity's layout must already be inflated; no lines exist until init or setRatesAdapter
     * runs.
     */
    public Feature(MainActivity newActivity, SharedPreferences newPrefs) {
        activity = newActivity;
        prefs = newPrefs;

        ButterKnife.bind(this, activity);
        sliderFragment = (RelativeLayout) activity.findViewById(R.id.slider_fragment);

        sliderTitle = (TextView) activity.findViewById(R.id.slider_title);
        sliderValue = (TextView) activity.findViewById(R.id.slider_value);
        slider = (SeekBar) activity.findViewById(R.id.slider);
        sliderDone = (TextView) activity.findViewById(R.id.slider_done);

        // Starts as a DiscountEditFragment for either type; setEditFragment can replace it.
        editFragment = new DiscountEditFragment();

        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mSeekbarListenerIters++;

                // setSliderValue's setProgress also lands here with fromUser false, so only user
                // drags write back to the rate and no update loop forms.
                if (fromUser) {
                    // Progress is a whole percent, for example 15 becomes a rate of 0.15 after the
                    // divide.
                    BigDecimal value = new BigDecimal(Integer.toString(progress));

                    curLine.setRate(value.divide(Line.ONEHUNDRED, Line.MC));

                    activity.refreshCore();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                curLine.setHighlighted(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                activity.getLog().add("seekbar " + curPercent().toString());

                curLine.setHighlighted(false);
                mTopLayout.invalidate();
                mTopLayout.requestLayout();

                // Runs once after the next layout pass, because the listener removes itself, so
                // equalizeHeadWidths sees the new measured widths.
                mTopLayout.getViewTreeObserver()
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        removeLayoutListener(this);
                        equalizeHeadWidths();
                    }
                });
            }
        };

        // Tapping the slider title hides the slider and hands focus back to the current line's
        // tail editor.
        sliderTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.logEvent("UX", "Hide percentageEdit", -1, null);
                activity.getCurrentLine().mTailEdit.setMyFocusable(true);
                activity.getCurrentLine().mTailEdit.requestFocus();
                updateSlider(false);

                // Only on that exact API level, an extra layout pass is forced and the keyboard
                // adjustment is applied once it completes.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
                    mTopLayout.invalidate();
                    mTopLayout.requestLayout();

                    mTopLayout.getViewTreeObserver()
                            .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            removeLayoutListener(this);
                            mTopLayout.adjustLayoutForKeyboard();
                        }
                    });
                }
            }
        });

        sliderDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sliderFragment.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns a new list holding the same line objects, so adding or removing items in it leaves
     * lines unchanged.
     */
    @Override
    public ArrayList<RateLine> getRateLines() {
        ArrayList<RateLine> rateLines = new ArrayList<>();

        for (FeatureLine line: lines)
            rateLines.add(line);

        return rateLines;
    }

    public void setScale(int scale) {
        for (FeatureLine line: lines)
            line.mTailShow.setScale(scale);

        if (activity.getCore() != null)
            activity.getCore().setTailScale(scale);
    }

    public int countActive() {
        int count = 0;

        for (FeatureLine line: lines)
            if (line.isActive())
                count++;

        return count;
    }

    /**
     * Counts lines with a nonzero rate whether or not they are active.
     */
    public int countNonZeroRates() {
        int count = 0;

        for (FeatureLine line: lines) {
            if (line.getRate().compareTo(BigDecimal.ZERO) != 0)
                count++;
        }

        return count;
    }

    /**
     * Uses the compound rates, so call this after recalcCompounds; for example a base of 200 and a
     * compound rate of 0.1 gives 20, and -20 for a discount.
     */
    public void updateLineValues(BigDecimal base) {
        BigDecimal value;

        for (FeatureLine line: lines) {
            value = base.multiply(line.getCmpdRate());

            if (isDiscount()) {
                value = value.negate();
            }

            line.setVal(value);
        }
    }

    /**
     * The count key uses the lowercased type name while per-line keys use the type as printed, so
     * loadState must build the same keys.
     */
    public void saveState(SharedPreferences.Editor editor) {
        editor.putBoolean("mAllowSimulFeat", allowSimulFeat);
        editor.putBoolean("mShowSimulFeatDialog", showSimulFeatDialog);

        String type = funcType.toString().toLowerCase();
        editor.putInt("num" + type + "s", getCount());

        for (int i = 0; i < getCount(); i++) {
            String tag = Integer.toString(i);
            FeatureLine line = getLine(i);
            editor.putString("m" + funcType + "Head" + tag, line.getTitle().toString());
            editor.putString("m" + funcType + "Rate" + tag, line.getRate().toString());
            editor.putBoolean("m" + funcType + "Active" + tag, line.isActive());
        }
    }

    /**
     * Appends to lines rather than replacing them. With no saved count it adds one inactive line
     * with the default title and a rate of 0. Saved rates are fractions, so they are not divided
     * by 100 the way adapter rates are.
     */
    public final void loadState(SharedPreferences prefs) {
        String type = funcType.toString().toLowerCase();
        int num = prefs.getInt("num" + type + "s", 1);

        String defHead = isDiscount() ? activity.getString(R.string.discount_row)
                : activity.getString(R.string.tip_row);
        String defRate = "0";
        String tag;
        boolean active;

        for (int i = 0; i < num; i++) {
            tag = Integer.toString(i);
            String head = prefs.getString("m" + funcType + "Head" + tag, defHead);
            String rate = prefs.getString("m" + funcType + "Rate" + tag, defRate);
            active = prefs.getBoolean("m" + funcType + "Active" + tag, false);

            // A saved rate string that is not a number makes the BigDecimal constructor throw
            // NumberFormatException.
            addLine(head, new BigDecimal(rate), active, i);
        }

        refresh();
    }

    public final void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        mTopLayout.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * funcType must be set first because loadState's keys and default title depend on it. At least
     * one line must be loaded, because the first line becomes curLine.
     */
    public void init(RateType newType) {
        funcType = newType;

        loadState(prefs);

        curLine = lines.get(0);

        // The flags are read after the lines load, so a saved false can turn off any extra active
        // lines.
        setAllowSimulFeat(prefs.getBoolean("mAllowSimulFeat", false), "init");
        setShowSimulFeatDialog(prefs.getBoolean("mShowSimulFeatDialog", true));
    }

    /**
     * A null line is ignored, which covers onAllowed running while pendingLine is unset.
     */
    public final void toggleLine(FeatureLine line) {
        if (line == null)
            return;

        line.setActive(! line.isActive());

        // Only a line that has just been turned on forces the others off.
        if (! allowSimulFeat && line.isActive())
            deactivateOthers(line);

        refresh();
    }

    public void setEditFragment(FragmentEdit fragment) {
        editFragment = fragment;
    }

    public FragmentEdit getEditFragment() {
        return editFragment;
    }

    /**
     * Replaces all lines. Adapter rates are percents, so 15 becomes 0.15, and an empty title falls
     * back to the default row title.
     */
    @Override
    public void setRatesAdapter(RatesAdapter adapter) {
        clearLines();

        RateLineInfo line;
        CharSequence title;
        BigDecimal rate;
        boolean active;

        for (int i = 0; i < adapter.getCount(); i++) {
            line = adapter.getItem(i);
            title = line.getTitle();

            if (title.toString().isEmpty()) {
                title = (isDiscount() ? activity.getText(R.string.discount_row)
                        : activity.getText(R.string.tip_row));
            }

            rate = line.getRate();
            active = line.isActive();

            addLine(title, rate.divide(Line.ONEHUNDRED, Line.MC), active, i);
        }

        refresh();
    }

    /**
     * Besides adding the line, this makes it curLine and moves the slider to its percent. The tag
     * is used in view tags and crash-log keys, and clearLines assumes the tag equals the list
     * index.
     */
    public void addLine(final CharSequence title, final BigDecimal rate,
                        final boolean active, int tag) {

        final FeatureLine line = new FeatureLine(activity);
        curLine = line;

        line.setTitle(title);
        line.setRate(rate);
        line.setActive(active);

        line.setFuncType(funcType);
        line.setTag(tag);

        // Converts back to a percent, for example 0.15 to 15, and applyPercent clamps the result
        // to 0 to 100.
        applyPercent(rate.multiply(Line.ONEHUNDRED, Line.MC));

        lines.add(line);

        // Record the line's state by key.

        String tagStr = Integer.toString(tag);
        String fTypeStr = funcType.toString().toLowerCase();

        Crashlytics.setString("state_" + fTypeStr + "head" + tagStr, title.toString());
        Crashlytics.setString("state_" + fTypeStr + "rate" + tagStr, rate.toString());
        Crashlytics.setString("state_" + fTypeStr + "active" + tagStr, active ? "ON" : "OFF");

        line.getHeadTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning on an extra line while the dialog flag is set defers the toggle to the
                // dialog, which calls back through onAllowed.
                if (! line.isActive() && countActive() > 0 && showSimulFeatDialog) {
                    setShowSimulFeatDialog(false);

                    pendingLine = line;

                    SimulDiscountDialog dialog = new SimulDiscountDialog();
                    FragmentTransaction trans = activity.getFragmentManager().beginTransaction();

                    dialog.show(trans, "cmpddisc_fragment");

                } else {
                    toggleLine(line);
                }
            }
        });

        // Consumes the long press either way. It opens the edit fragment only when no other dialog
        // is open, and marks a dialog as open.
        line.getHeadTitle().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (activity.isDialogOpen()) {
                    return true;
                }

                activity.setDialogOpen(true);
                activity.logEvent("UX", "edit" + funcType + "s from",
                        -1, "headclick");

                getEditFragment().show(activity.getFragmentManager().beginTransaction(),
                        funcType + "_fragment");

                return true;
            }
        });

        final MyEditText percentageValue = line.getPercentageValue();

        percentageValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                curLine = line;
                percentageValue.setMyFocusable(true);

                // Posting delays requestFocus until the current click handling has finished.
                percentageValue.post(new Runnable() {
                    @Override
                    public void run() {
                        percentageValue.requestFocus();
                    }
                });
            }
        });

        percentageValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // FeatureLine.setRate writes the percent back into this same field, so the watcher
                // is detached meanwhile to keep it from calling itself again.
                percentageValue.removeTextChangedListener(this);

                BigDecimal curRate =
                        percentageValue.getVal().divide(Line.ONEHUNDRED, Line.MC);

                // BigDecimal.equals also compares scale, so 0.10 and 0.1 count as different and
                // still call setRate.
                if (! curRate.equals(line.getRate()))
                    line.setRate(curRate);

                percentageValue.addTextChangedListener(this);

                applyPercent(percentageValue.getVal());

                String scrollTitle = activity.getString(
                        isDiscount() ? R.string.discount_row : R.string.tip_row);

                sliderTitle.setText(scrollTitle);
                sliderValue
                        .setText(formatRate(percentageValue.getVal()));

                // The edited rate changes every later line's compound rate, so these are
                // recalculated before the core refreshes.
                recalcCompounds();

                activity.refreshCore();
            }
        });
    }

    /**
     * Applies the dialog's choice first, so that toggling the deferred line respects the new rule.
     */
    @Override
    public void onAllowed(boolean allow) {
        setAllowSimulFeat(allow, "dialog");
        toggleLine(pendingLine);
    }

    public void setAllowSimulFeat(boolean allow, String source) {
        allowSimulFeat = allow;
        Crashlytics.setString("state_mAllowSimulFeat", allowSimulFeat ? "ON" : "OFF");
        activity.logEvent("UX", "allowsimulfeat " + (allowSimulFeat ? "ON" : "OFF") + " from",
                -1, source);

        // When simultaneous lines are turned off, the first active line stays on and all later
        // active lines are turned off.
        if (! allowSimulFeat) {
            for (FeatureLine line: lines) {
                if (line.isActive()) {
                    deactivateOthers(line);
                    break;
                }
            }
        }
    }

    /**
     * Checks only whether the first text line of curLine's head is cut short: this throws outside
     * production and is logged silently in production.
     */
    public void checkHeadEllipsis() {
        if (curLine != null && curLine.getHeadTitle().getLayout() != null
                && curLine.getHeadTitle().getLayout().getEllipsisCount(0) > 0) {
            if (! MainApplication.PRODUCTION) {
                throw new RuntimeException("feature head ellipsized");
            } else {
                activity.logSilentEvent("Silent exception", "feature head ellipsized",
                        -1, null, 3);
            }
        }
    }

    /**
     * Calls refresh only when at least one line actually changed.
     */
    public final void deactivateOthers(FeatureLine active) {
        FeatureLine line;
        boolean changed = false;

        for (int i = 0; i < lines.size(); i++) {
            line = lines.get(i);

            if (! line.equals(active) && line.isActive()) {
                line.setActive(false);
                changed = true;
            }
        }

        if (changed) {
            refresh();
        }
    }

    /**
     * Clamps to the 0 to 100 range, so -5 becomes 0 and 150 becomes 100.
     */
    public final void applyPercent(BigDecimal percent) {
        if (percent.signum() == -1)
            percent = BigDecimal.ZERO;

        if (percent.compareTo(Line.ONEHUNDRED) >= 0)
            percent = Line.ONEHUNDRED;

        setSliderValue(percent);
    }

    /**
     * The seekbar listener is attached only when the slider is shown and the activity is
     * initialized; hiding the slider leaves the listener attached.
     */
    public final void updateSlider(boolean on) {
        if (on && activity.isInitialized()) {
            slider.setOnSeekBarChangeListener(seekBarListener);
            setSliderValue(curPercent());
        }

        sliderFragment.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    public final boolean isDiscount() {
        return funcType == RateType.Disc;
    }

    public ArrayList<FeatureLine> getLines() {
        return lines;
    }

    /**
     * Converts the current line's fraction to a percent, for example 0.15 to 15.
     */
    public final BigDecimal curPercent() {
        BigDecimal curRate = curLine.getRate();
        return curRate.multiply(Line.ONEHUNDRED, Line.MC);
    }

    public final void setShowSimulFeatDialog(boolean show) {
        showSimulFeatDialog = show;
        Crashlytics.setString("state_mShowSimulFeatDialog", showSimulFeatDialog ? "ON" : "OFF");
    }

    public int getCount() {
        return lines.size();
    }

    public FeatureLine getCurLine() {
        return curLine;
    }

    public FeatureLine getLine(int index) {
        return lines.get(index);
    }

    /**
     * intValue truncates, so 12.5 puts the bar at 12 while the label still shows the full
     * formatted value.
     */
    public final void setSliderValue(BigDecimal value) {
        sliderValue.setText(formatRate(value));
        slider.setProgress(value.intValue());
    }

    public final String formatRate(BigDecimal value) {
        return new RateAmountField(activity, sliderValue).format(value).toString();
    }

    public SeekBar getSeekBar() {
        return slider;
    }

    public abstract BigDecimal getTotal();

    public abstract void setCompoundTotal(BigDecimal value);

    public boolean isAllowSimulFeat() {
        return allowSimulFeat;
    }

    /**
     * Depends on anyLineActive, so it reflects the last refresh.
     */
    public boolean isActive() {
        return anyLineActive && isVisible();
    }

    /**
     * Needs at least one line; true only when a single inactive line has a zero rate.
     */
    public final boolean isSingleZeroLine() {
        RateLine line = lines.get(0);

        return ! line.isActive()
                && getCount() == 1
                && line.getRate().compareTo(BigDecimal.ZERO) == 0;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Slider visibility is computed here from the lines directly rather than from the cached
     * anyLineActive.
     */
    public void setVisible(boolean checked) {
        visible = checked;

        boolean lineActive = false;

        for (FeatureLine line: lines) {
            line.setVisibility(visible ? View.VISIBLE : View.GONE);

            lineActive |= line.isActive();
        }

        updateSlider(visible && lineActive);
    }

    /**
     * Leaves no lines and does not call refresh, so loadState or setRatesAdapter must follow
     * before any method that reads the first line.
     */
    public void reset() {
        clearLines();
        setAllowSimulFeat(false, "reset");
        setShowSimulFeatDialog(true);
    }

    /**
     * Crash-log keys are cleared by list index, which matches the keys addLine wrote when tags
     * equal positions, as loadState and setRatesAdapter assign them.
     */
    public final void clearLines() {
        for (int i = 0; i < lines.size(); i++) {
            String tagStr = Integer.toString(i);
            String fTypeStr = funcType.toString().toLowerCase();

            Crashlytics.setString("state_" + fTypeStr + "head" + tagStr, null);
            Crashlytics.setString("state_" + fTypeStr + "rate" + tagStr, null);
            Crashlytics.setString("state_" + fTypeStr + "active" + tagStr, null);

            FeatureLine line = lines.get(i);
            line.removeFromParent();
        }

        lines.clear();
        activity.getLog().add("rem all " + funcType + " lines");
    }

    /**
     * Gives every head the largest measured width, capped at half the screen. A zero maximum means
     * nothing has been laid out yet; it falls back to half the screen and is logged unless the
     * device language is Chinese.
     */
    public void equalizeHeadWidths() {
        if (lines.isEmpty())
            return;

        ArrayList<TextView> heads = new ArrayList<>();
        for (FeatureLine line: lines)
            heads.add(line.getHeadTitle());

        ArrayList<Integer> widths = new ArrayList<>();
        for (TextView head: heads)
            widths.add(head.getWidth());

        int w = Collections.max(widths);

        // Shifting right by one halves the width, for example 1080 pixels becomes 540.
        int screenWidthLimit = activity.getResources().getDisplayMetrics().widthPixels >> 1;

        if (w > screenWidthLimit) {
            if (! MainApplication.PRODUCTION)
                throw new RuntimeException(funcType + " head view width larger than half screen width");

            w = screenWidthLimit;
        }

        if (w == 0) {
            try {
                if (! activity.getDeviceLocale().getISO3Language().equals("zho"))
                    activity.logSilentEvent("Silent exception", funcType + " largest head width = 0", -1, null, 2);
            } catch(MissingResourceException e) {
                activity.logSilentEvent("Silent exception", funcType + " largest head width = 0", -1, null, 2);
            }

            w = screenWidthLimit;
        }

        for (TextView head: heads)
            head.setWidth(w);
    }

    /**
     * Order matters: slider visibility, percent visibility and compound rates are updated before
     * the activity refreshes and reads them.
     */
    public void refresh() {
        anyLineActive = false;

        for (FeatureLine line: lines) {
            anyLineActive = line.isActive() | anyLineActive;
        }

        updateSlider(anyLineActive);
        updatePercents();
        recalcCompounds();

        activity.refreshCore();
        activity.refreshTopLayout();
    }

    /**
     * Each active line takes its rate from what earlier lines left. With rates 0.10 then 0.20, the
     * first gets 0.10 and leaves 0.90, the second gets 0.18, and the total is 0.28. Inactive lines
     * are skipped and keep their old compound rate.
     */
    public final void recalcCompounds() {
        setCompoundTotal(BigDecimal.ZERO);
        BigDecimal compound = BigDecimal.ONE;

        for (FeatureLine line: lines) {
            if (! line.isActive()) {
                continue;
            }

            BigDecimal rate = line.getRate();
            BigDecimal curCompound = rate.multiply(compound);

            line.setCmpdRate(curCompound);

            // The total is built by reading back through getTotal, so a subclass's
            // setCompoundTotal must store the value that getTotal returns.
            setCompoundTotal(getTotal().add(curCompound, Line.MC));
            compound = compound.subtract(curCompound, Line.MC);
        }
    }

    /**
     * Hides the percent field and symbol on the first line when isSingleZeroLine holds.
     */
    public final void updatePercents() {
        int vis = isSingleZeroLine() ? View.GONE : View.VISIBLE;
        lines.get(0).getPercentageValue().setVisibility(vis);
        lines.get(0).mPercentSymbol.setVisibility(vis);
    }
}
