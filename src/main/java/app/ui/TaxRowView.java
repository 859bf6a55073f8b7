package app.ui;

import android.content.Context;
import android.util.TypedValue;

import com.garvotia.evercal.R;

/**
 * Specialized view used to display a tax row above
 * the final total.
 */
public class TaxRowView extends RateLineBeforeTotal {

    public TaxRowView(Context context) {
        super(context);

        // Limit head title max width to the half
        // of the screen
        int maxWidth = getResources().getDisplayMetrics().widthPixels >> 1;
        // Shifting right by one halves the pixel width, e.g. 1080 gives 540.
        getHeadTitle().setMaxWidth(maxWidth);

        // Give the head title the theme's selectable item background.
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        // Passing true resolves references, so resourceId names the background resource.
        getHeadTitle().setBackgroundResource(outValue.resourceId);
    }

    // Set a tag for embedded views.
    public void setTag(int tagId) {
        // Same id yields the same tag; suffixes keep head and tail apart.
        String tag = context.getResources().
            getString(R.string.tax_row) + Integer.toString(tagId);

        getHeadTitle().setTag(tag + ".head");
        mTailView.setTag(tag + ".tail");
    }
}
