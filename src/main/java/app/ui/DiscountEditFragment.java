/*
 * Discount editor built on FragmentEdit. It points the inherited rateLines at the activity's
 * Discount on attach and again once the activity is created, then registers itself through
 * attachDiscountEdit. It sets rateKind to disc before the base class builds the dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.garvotia.evercal.FragmentEdit;
import com.garvotia.evercal.MainActivity;

/**
 * The fragment editing the discount rate lines.
 */
public class DiscountEditFragment extends FragmentEdit {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);
        rateLines = activity.getDiscount ();
        activity.attachDiscountEdit (this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach (activity);
        this.activity = (MainActivity) activity;
        rateLines = this.activity.getDiscount ();
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        // Must be set before calling super, because the base onCreateDialog builds the dialog for
        // whichever kind is current.
        rateKind = FragmentEdit.RateKind.disc;
        return super.onCreateDialog (state);
    }
}
