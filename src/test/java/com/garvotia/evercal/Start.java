/*
 * Prints each visible Line as its title and tail text separated by a tab, and each TottaxLine as
 * its head and tail; other rows are skipped. Country and price default to FR and 100 when the
 * properties are absent.
 */
package com.garvotia.evercal;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity in Robolectric, picks the country given by -Dcountry in the first-start
 * dialog, types -Dprice into the input row and prints the visible rows of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void start() {
        // Country.valueOf throws IllegalArgumentException for a name that is not a constant of the
        // enum.
        MainActivity activity = TestApp.start(Country.valueOf(System.getProperty("country", "FR")));
        TestApp.type(activity, System.getProperty("price", "100"));
        ViewGroup rows = (ViewGroup) activity.getMainLayout();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.getVisibility() != View.VISIBLE) continue;
            if (row instanceof Line)
                System.out.println(((Line) row).getTitle() + "\t" + ((Line) row).getTail().getText());
            else if (row instanceof TottaxLine)
                System.out.println(((TottaxLine) row).mHeadView.getText() + "\t" + ((TottaxLine) row).getTail().getText());
        }
    }
}
