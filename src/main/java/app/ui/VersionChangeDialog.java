/*
 * Non-cancelable notice whose title depends on MainActivity.isUnlocked: true gives the
 * upgraded-until-restart title and false gives the downgraded one. It has a title and an OK button
 * that closes it, and no message.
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
 * Specialized dialog informing the user that the application
 * version has been upgraded temporarily or downgraded.
 */
public class VersionChangeDialog extends DialogFragment {
    public MainActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach (activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogTheme);
        String title;
        // isUnlocked is read each time the dialog is built, so a rebuilt dialog shows the state
        // current at that moment.
        if (activity.isUnlocked ())
            title = "App upgraded until device restart.";
        else
            title = "App downgraded.";
        b.setTitle(title);
        b.setPositiveButton(android.R.string.ok, null);
        return b.create();
    }
}
