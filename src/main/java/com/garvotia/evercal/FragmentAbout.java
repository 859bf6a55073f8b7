/*
 * Shows an About dialog with the app name and installed version, plus four tappable text rows.
 * onCreateDialog inflates the layout and binds it through ButterKnife, which fills the five
 * TextView fields. It then wires the rows: two open an email chooser with a prefilled mailto
 * address, one opens the changelog dialog, and one starts the privacy policy screen. The host must
 * be a MainActivity, since onAttach casts it and the click handlers call its logging methods.
 * onDestroyView releases the bindings, so the TextView fields are null after that.
 */
package com.garvotia.evercal;

import android.support.v7.app.AlertDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public class FragmentAbout extends DialogFragment {
    /**
     * Host activity, cast at attach time; used for logging and to launch the privacy policy
     * screen.
     */
    public MainActivity activity;
    /**
     * Handle returned by ButterKnife.bind; unbind() in onDestroyView nulls the TextView fields,
     * and a second call throws.
     */
    public Unbinder unbinder;
    public LinearLayout dialogLayout;

    /**
     * Filled from the fragment_about layout; null before onCreateDialog binds and after
     * onDestroyView unbinds.
     */
    public TextView mAppName;
    public TextView mEmail;
    public TextView mChangeLog;
    public TextView mReportBug;
    public TextView mPrivPoli;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // MainActivity.
        this.activity = (MainActivity)activity;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle b) {
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the AlertDialog supplies the container; the lint
        // warning about that is suppressed above.
        dialogLayout = (LinearLayout)inflater.inflate(R.layout.fragment_about, null);
        // Binding must run before the listeners below are set, because it is what assigns mEmail,
        // mChangeLog and the other row fields.
        unbinder = ButterKnife.bind(this, dialogLayout);

        String versionString;
        try {
            // The version is looked up at runtime from PackageManager; a NameNotFoundException is
            // logged without being rethrown, and the version then shows as "--".
            versionString = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            activity.logException("nnfe with getPackageInfo, fragmentAbout", false);
            versionString = "--";
        }

        // Builds two lines: app name, version prefix and version on the first, then the builtBy
        // text and company name on the second.
        String aboutText = getText(R.string.app_name) + ", " + getText(R.string.version_head) + versionString + "\n" +
                getText(R.string.builtBy) + getText(R.string.cie_name);
        mAppName.setText(aboutText);

        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.logEvent("UX", "Send email", -1, "about fragment");
                // Subject and body are URI-encoded so spaces and other reserved characters survive
                // inside the mailto query.
                Uri uri = Uri.parse("mailto:" + getString(R.string.cie_email)
                        + "?subject=" + Uri.encode(getText(R.string.app_name) + " " + getString(R.string.feedback))
                        + "&body=" + Uri.encode("Feedback: "));
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(uri);
                startActivity(Intent.createChooser(intent, getString(R.string.emailintent_choosertitle)));
            }
        });

        mChangeLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.logEvent("UX", "Changelog", -1, "about fragment");
                FragmentChangelog fragmentChangelog = new FragmentChangelog();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Shown as a separate dialog through this fragment's manager, so it opens above
                // the About dialog.
                fragmentChangelog.show(ft, "changelog_fragment");
            }
        });

        mReportBug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.logEvent("UX", "Report bug from", -1, "about fragment");
                Uri uri = Uri.parse("mailto:" + getString(R.string.cie_email)
                        + "?subject=" + Uri.encode(getText(R.string.app_name) + " " + getString(R.string.report_bug))
                        + "&body=" + Uri.encode(getString(R.string.email_reportbug)));
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(uri);
                startActivity(Intent.createChooser(intent, getString(R.string.emailintent_choosertitle)));
            }
        });

        mPrivPoli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launched with the host activity as context; unlike the other three rows, no log
                // event is sent here.
                Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
                activity.startActivity(intent);
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogTheme);
        builder.setView(dialogLayout);
        builder.setTitle(getText(R.string.title_aboutFrag));
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the layout and unbinding keeps the destroyed view hierarchy from being held by
        // this fragment.
        dialogLayout = null;
        unbinder.unbind();
    }
}
