package com.garvotia.evercal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity in Robolectric, picks the country given by -Dcountry in the first-start
 * dialog, types -Dprice into the input row and prints the visible rows of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentCountry dialog = (FragmentCountry) activity.getFragmentManager().findFragmentByTag("country_fragment");
        if (dialog != null) {
            Country country = Country.valueOf(System.getProperty("country", "FR"));
            ListView list = dialog.mListView;
            int pos = list.getHeaderViewsCount() + dialog.adapter.items.indexOf(country);
            list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
            shadowOf(Looper.getMainLooper()).idle();
        }
        activity.getCurrentLine().mTailEdit.setText(System.getProperty("price", "100"));
        shadowOf(Looper.getMainLooper()).idle();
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
