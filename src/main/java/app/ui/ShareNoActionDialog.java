/*
 * Non-cancelable alert telling the user there is nothing to share, closed only by its OK button.
 * The MainActivity kept in onAttach serves as the builder context and the source of the message
 * string.
 */
package app.ui;

import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.garvotia.evercal.MainActivity;
import com.garvotia.evercal.R;

/**
 * Specialized dialog informing the user that there is nothing
 * to share.
 */
public class ShareNoActionDialog extends DialogFragment {
    public MainActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach (activity);
        // ClassCastException follows if the hosting activity is not MainActivity.
        this.activity = (MainActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogTheme);
        b.setMessage(activity.getString(R.string.share_noaction_msg));
        b.setPositiveButton(android.R.string.ok, null);
        return b.create();
    }
}
