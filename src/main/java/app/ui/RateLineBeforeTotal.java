package app.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.garvotia.evercal.R;
import com.garvotia.evercal.RateLine;

/**
 * Rate line inserted just before the total tax line.
 */
public class RateLineBeforeTotal extends RateLine {

    public RateLineBeforeTotal(Context context) {
        super(context);

        // The new line is inserted into the same parent as the total tax line.
        LinearLayout totalTaxParent = (LinearLayout) activity.getTotaltaxLine().getParent();
        int i = 0;
        // Find the index of the total tax line within totalTaxParent
        for (; (i < totalTaxParent.getChildCount())
                && (totalTaxParent.getChildAt(i).getId() != R.id.totalTax); i++) {
        }
        // Reaching the end means the parent has no child with the totalTax id.
        if (i == totalTaxParent.getChildCount()) {
            activity.logException("Can't find totaltax line", true);
            throw new RuntimeException("Can't find totaltax line");
        }
        // Inserting at the total line's index pushes the total line one place down.
        totalTaxParent.addView(root, i);
    }
}
