/*
 * Turns a raw changelog resource into HTML and shows it in a WebView inside a non-cancelable
 * dialog. loadChangelogHtml reads the file line by line and maps each line, by its first
 * character, to an HTML block. It uses openList and closeList to wrap consecutive list items in
 * one ol or ul container. listType and htmlBuilder are the state these three methods share during
 * one conversion. onCreateDialog binds the WebView, loads the markup and builds the dialog; the
 * host must be a MainActivity.
 */
package com.garvotia.evercal;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

//changelog special tags, first character of a trimmed line:
//% - title
//_ - subtitle
//! - free text
//# - ordered list item
//* - unordered list item
//$ - line is skipped
//any other line is copied as plain text
public class FragmentChangelog extends DialogFragment {
    public enum ListType {NONE, ORDERED, UNORDERED};
    /**
     * Kind of list currently open in htmlBuilder; NONE means no list container is open.
     */
    public ListType listType = ListType.NONE;

    public MainActivity activity;

    public WebView mWebView;

    public Unbinder unbinder;
    public LinearLayout rootView;

    /**
     * Created fresh by each loadChangelogHtml call; openList and closeList need it to be non-null.
     */
    public StringBuilder htmlBuilder = null;

    /**
     * Appends nothing when no list is open, so callers may call it before any non-list line.
     */
    public final void closeList()
    {
        if (listType == ListType.ORDERED)
            htmlBuilder.append("</ol></div>\n");
        else if (listType == ListType.UNORDERED)
            htmlBuilder.append("</ul></div>\n");
        listType = ListType.NONE;
    }

    public final void openList(ListType newListType)
    {
        // The same type keeps the current list open, so consecutive items share one container. A
        // switch closes the old list first, e.g. lines *,*,# give a ul with two items, then an ol
        // with one.
        if (listType != newListType)
        {
            closeList();
            if (newListType == ListType.ORDERED)
                htmlBuilder.append("<div class='list'><ol>\n");
            else if (newListType == ListType.UNORDERED)
                htmlBuilder.append("<div class='list'><ul>\n");
            listType = newListType;
        }
    }

    public final String loadChangelogHtml()
    {
        htmlBuilder = new StringBuilder();

        try {
            InputStream is = activity.getResources().openRawResource(R.raw.changelog);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                s = s.trim();
                // An empty line gets a placeholder first character that matches no tag, so it
                // falls through to plain text and adds only a newline.
                char[] sar = s.length() > 0 ? s.toCharArray() : new char[] {'0'};

                if (sar[0] == '$')
                {
                    closeList();
                } else {
                    // Drops the tag character and the spaces after it, e.g. "*  fixed crash"
                    // yields "fixed crash".
                    String data = s.length() > 0 ? s.substring(1).trim() : "";

                    //different HTML tags according to changelog special tags
                    if(sar[0]=='*') { //unordered list item
                        openList(ListType.UNORDERED);
                        htmlBuilder.append("<li>").append(data).append("</li>\n");
                    }
                    else if (sar[0]=='#') {
                        openList(ListType.ORDERED);
                        htmlBuilder.append("<li>").append(data).append("</li>\n");
                    }
                    else if (sar[0]=='%') {
                        closeList();
                        htmlBuilder.append("<div class='title'>").append(data);
                        htmlBuilder.append("</div>\n");
                    }
                    else if (sar[0]=='_') {
                        closeList();
                        htmlBuilder.append("<div class='subtitle'>").append(data);
                        htmlBuilder.append("</div>\n");
                    }
                    else if (sar[0]=='!') {
                        closeList();
                        htmlBuilder.append("<div class='freetext'>").append(data);
                        htmlBuilder.append("</div>\n");
                    }
                    else { //plain text
                        closeList();
                        // Plain lines keep their full trimmed text, first character included.
                        htmlBuilder.append(s).append("\n");
                    }
                }
            }
            // Closes a list still open at end of file so the markup stays balanced.
            closeList();

            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // On a read failure, the HTML built up to that point is still returned.
            activity.logSilentEvent("Silent exception", "IOException in changelog", -1, null, 5);
        }

        return htmlBuilder.toString();
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        this.activity = (MainActivity)a;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = (LinearLayout)inflater.inflate(R.layout.fragment_changelog, null);
        unbinder = ButterKnife.bind(this, rootView);

        //html composition
        mWebView.loadDataWithBaseURL(null, loadChangelogHtml(), "text/html", "UTF-8", null);
        mWebView.setBackgroundColor(ContextCompat.getColor(activity, R.color.evercal_primary));

        //dialog, add html renderer in linearlayout
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogTheme);
        builder.setTitle(activity.getResources().getString(R.string.changelog_title));
        builder.setView(rootView);
        // Not cancelable, so back presses and outside taps do not close it; only OK does.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Releases the WebView binding; unbinding twice would throw.
        unbinder.unbind();
    }

}
