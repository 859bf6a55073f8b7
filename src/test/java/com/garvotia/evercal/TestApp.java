/*
 * Helpers that drive MainActivity through Robolectric the way a user would, each ending by idling
 * the main looper so posted work such as showing a dialog or handling a click is done before the
 * caller asserts. launch() comes first, and the other helpers act on the activity it returns;
 * dialogs are found by their fragment tag.
 */
package com.garvotia.evercal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app as its user does: shared by the start and the tests. */
public final class TestApp {
    private TestApp() {}

    public static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    public static ActivityController<MainActivity> launch() {
        // setup() moves the activity through create, start, resume and visible in turn.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Launches the app and answers the first-start country dialog with the given country. */
    public static MainActivity start(Country country) {
        MainActivity activity = launch().get();
        pickCountry(activity, country);
        return activity;
    }

    public static Fragment dialog(MainActivity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** Clicks the list row at the given position, as a tap does. */
    public static void click(ListView list, int pos) {
        // The row view is built fresh from the adapter, so a row that is not laid out can still be
        // clicked; the position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    public static void pickCountry(MainActivity activity, Country country) {
        FragmentCountry dialog = (FragmentCountry) dialog(activity, "country_fragment");
        ListView list = dialog.mListView;
        // Header rows come before the adapter's items, so their count is added to the item's
        // index.
        click(list, list.getHeaderViewsCount() + dialog.adapter.items.indexOf(country));
    }

    /** Types the amount into the current input row. */
    public static void type(MainActivity activity, String amount) {
        activity.getCurrentLine().mTailEdit.setText(amount);
        idle();
    }

    public static boolean menu(MainActivity activity, int id) {
        boolean handled = shadowOf(activity).clickMenuItem(id);
        idle();
        return handled;
    }

    public static android.app.Dialog latestDialog() { return ShadowDialog.getLatestDialog(); }
}
