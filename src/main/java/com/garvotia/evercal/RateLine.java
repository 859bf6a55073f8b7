/*
 * A Line row that shows a named rate, such as a tax or tip line, and renders that rate as coloured
 * HTML appended to its head title. The rate is kept as a fraction and is multiplied by ONEHUNDRED
 * only for display. The active flag decides whether the row takes values and normal colours. An
 * inactive row shows a dash in its tail, greys its head and tail, and ignores setVal. Each setter
 * re-renders the head text by calling showRate, so the head always reflects the current title and
 * rate.
 */
package com.garvotia.evercal;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.util.AttributeSet;

import app.ui.RateAmountField;

import java.math.BigDecimal;
import java.util.Locale;

public class RateLine extends Line {

    public Spanned rateText;
    public boolean active;
    public BigDecimal rate = BigDecimal.ZERO;

    public RateLine(Context context) {
        super(context);
    }

    public RateLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RateLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null and empty titles come back unchanged. Otherwise only the first character is
     * upper-cased, using the default locale.
     */
    private String capitalizeFirst(String title) {
        if (title==null || title.length()==0) return title;
        return title.substring(0, 1).toUpperCase() + title.substring(1);
    }

    public final Spanned toColoredHtml(CharSequence text, int color) {
        // The colour is printed as hex and its first two digits are dropped, leaving RRGGBB for
        // the font tag. For example, 0xFF336699 gives "ff336699", which becomes "336699".
        String hexColor = String.format("%x", color).substring(2);
        return Html.fromHtml("<font color=#" + hexColor + ">" + text + "</font>");
    }

    public void showRate(@ColorInt int color) {
        // show rate
        RateAmountField rateField = new RateAmountField(activity, getHeadTitle());
        rateField.setGroupingUsed(false);
        // The stored fraction is multiplied back to a percent, formatted without grouping
        // separators, and suffixed with "%" before it is wrapped in the colour tag.
        rateText = toColoredHtml(rateField.format(rate.multiply(ONEHUNDRED, MC)).toString() + "%", color);

        // show head title as ready string
        SpannableStringBuilder headText = new SpannableStringBuilder(title);
        // The space is added only when a title exists, so an untitled row shows just the rate with
        // no leading space.
        if (headText.length()!=0) headText.append(' ');
        headText.append(rateText);
        getHeadTitle().setText(headText);
    }

    @Override
    public void applyTextColors() {
        // The rate part is always drawn in the disabled colour. Only the plain text colours depend
        // on active: inactive rows grey the head and tail, and active rows take Line's colours.
        int color = ContextCompat.getColor(context, R.color.evercal_text_color_disabled_fromhtml);
        showRate(color);

        if (!active) {
            getHeadTitle().setTextColor(color);
            mTailView.setTextColor(color);
        }
        else {
            super.applyTextColors();
        }
    }

    public void refresh() {
        // Refreshing only re-renders the head text with the rate in the disabled colour. It does
        // not touch the tail.
        applyDisabledColor();
    }

    public void applyDisabledColor() {
        int color = ContextCompat.getColor(context, R.color.evercal_text_color_disabled_fromhtml);
        showRate(color);
    }

    //== getters
    public BigDecimal getRate() {
        return rate;
    }

    public boolean isActive() {
        return active;
    }

    //== setters
    public void setActive(boolean active) {
        this.active = active;
        // An inactive row replaces its tail with "-". In right-to-left locales four figure spaces
        // (U+2007) are appended, which pads the dash to a fixed digit width.
        if (!this.active) {

            SpannableStringBuilder dash = new SpannableStringBuilder("-");
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == LAYOUT_DIRECTION_RTL) {
                // pad with figure spaces in right-to-left layouts
                for (int i=0; i<4; i++) {
                    dash.append(new SpannableStringBuilder("\u2007"));
                }
            }
            mTailView.setText(dash);
            int color = ContextCompat.getColor(activity, R.color.evercal_text_color_disabled_fromhtml);
            mTailView.setTextColor(color);
            ((MyTextView) mTailView).updateEllipsis();

        }

        // Colours are reapplied for both the active and inactive case, and then the rate is
        // redrawn grey.
        applyTextColors();
        refresh();
    }

    @Override
    public void setColor(@ColorInt int color) {
        // Only the rate text takes the given colour here. A later refresh or applyDisabledColor
        // turns it grey again.
        showRate(color);
        if (!this.active) {
            getHeadTitle().setTextColor(color);
            mTailView.setTextColor(color);
        }
        else {
            super.setColor(color);
        }
    }

    public void setRate(BigDecimal rate) {
        // The rate must be a fraction, because showRate multiplies it by ONEHUNDRED for display.
        this.rate = rate;
        refresh();
    }

    public void setTitle(CharSequence title) {
        // title.toString() means a null title throws. The view tags are built from the capitalised
        // title, as in "Tax.head" and "Tax.tail".
        this.title = new SpannedString(capitalizeFirst(title.toString()));
        getHeadTitle().setTag(this.title + ".head");
        mTailView.setTag(this.title + ".tail");
        applyDisabledColor();
    }

    @Override
    public void setVal(BigDecimal val) {
        // Inactive rows drop incoming values, so the dash in the tail stays.
        if (!active) return;
        super.setVal(val);
    }
}
