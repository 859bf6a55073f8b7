/*
 * Non-cancelable dialog offering to hide the total tax row. Hide calls hideTax on the activity's
 * Tax object, and Cancel only closes the dialog. The activity is stored in onAttach, and the Tax
 * listener is fetched in onActivityCreated.
 */
package app.ui;

import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.garvotia.evercal.MainActivity;
import com.garvotia.evercal.R;

/**
 * Specialized dialog offering to hide the total tax row.
 */
public class TaxHideDialog extends DialogFragment {
    public MainActivity activity;
    public TaxHideListener listener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);
        // Tax is the TaxHideListener; it is read only when Hide is pressed, so it must be set
        // before then.
        listener = activity.getTax ();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach (activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogTheme);
        // The shared dialog_tochangeagain text is formatted with the mn_showtottax menu label as
        // its argument.
        b.setMessage(getString(R.string.dialog_tochangeagain, getString(R.string.mn_showtottax)));
        b.setTitle(R.string.dialog_tottax_title);
        b.setPositiveButton(R.string.hide_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.hideTax();
            }
        });
        // The null listener on Cancel just dismisses, leaving the tax row shown.
        b.setNegativeButton(android.R.string.cancel, null);
        return b.create();
    }
}
