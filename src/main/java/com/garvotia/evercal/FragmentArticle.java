/*
 * Runs a dialog for editing a list of article prices; their sum becomes the tail value of the
 * host's current line. Two lists are kept. articles holds the committed prices, which onPause
 * persists to SharedPreferences as numArticles and article0..articleN-1 and onCreate reads back.
 * transientArticles is the working copy that the adapter edits. OK copies the working list over
 * the committed one, drops zero prices, writes the total into the current line and refreshes the
 * host; Cancel leaves articles untouched. Across configuration changes, the working list and any
 * pending input are carried in the saved instance bundle.
 */
package com.garvotia.evercal;

import android.support.v7.app.AlertDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentArticle extends DialogFragment {
    public MainActivity activity;
    /**
     * Created in onCreateDialog and set to null in onDestroyView; both click listeners check it
     * for null before use.
     */
    public ArticleAdapter adapter;

    public ListView mListView;

    public Unbinder unbinder;
    public List<BigDecimal> articles = new ArrayList<>();          //saved articles
    public final List<BigDecimal> transientArticles = new ArrayList<>(); //articles for editing (addition, deletion etc.)
    public RelativeLayout rootView;            //root layout
    public LinearLayout footerView, inputLineFooter, upgradeFooter;
    /**
     * Footer input for the next price; its value is folded into the list by addArticleListener and
     * by OK.
     */
    public MyEditText priceInput;
    public AlertDialog dialog;

    @Override
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment with the host once the activity exists; onAttach has already set
        // activity by then.
        activity.setArticle(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity)activity;
    }

    public List<BigDecimal> getArticles() {return articles;}

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reloads committed prices from preferences; a missing count reads as 0 and a missing
        // entry as "0".
        articles.clear();
        SharedPreferences pref = activity.getSharedPreferences(MainActivity.prefname, Context.MODE_PRIVATE);
        for(int i = 0; i<pref.getInt("numArticles",0); i++)
            articles.add(new BigDecimal(pref.getString("article"+i, "0")));
    }

    //two options, bundle may be null first time
    public final void restoreArticles(Bundle bundle)
    {
        transientArticles.clear();
        if (bundle == null) {   //first time, so no articles transient yet

            //only add the tail value if there are no articles yet
            if (articles.size() == 0 &&
                    activity.getTailValue().compareTo(BigDecimal.ZERO) != 0)
                articles.add(0, activity.getTailValue());

            // The working copy starts equal to the committed list, e.g. committed [2.50, 1.20]
            // gives transient [2.50, 1.20].
            for(BigDecimal b : articles)
                transientArticles.add(b);
        }
        else //not first time
        {
            // After recreation, committed prices come from preferences rather than memory, while
            // the working list comes from the bundle written by onSaveInstanceState.
            articles.clear();

            //restore permanent articles from preferences
            SharedPreferences pref = activity.getSharedPreferences(MainActivity.prefname, Context.MODE_PRIVATE);
            for(int i = 0; i<pref.getInt("numArticles",0); i++)
                articles.add(i, new BigDecimal(pref.getString("article"+i, "0")));

            //restore transient elements
            for(int i = 0; i<bundle.getInt("numArticlesTransient",0); i++) {
                // Prices travel as strings; new BigDecimal restores the exact scale, so "1.50"
                // comes back as 1.50 and not 1.5.
                transientArticles.add(new BigDecimal(bundle.getString("articleTransient" + i, "0")));
            }
        }
    }

    public ListView getListView() {return mListView;}

    public void updateFooterVisibility()
    {
        if (rootView == null) //not created yet
            return;
        // With 5 or more rows and no upgrade, the upgrade prompt replaces the input line; e.g.
        // with 4 rows the input still shows, and adding the 5th hides it.
        boolean notEnough = adapter.getCount() >= 5;
        boolean limit =  notEnough && !activity.isUpgraded();

        inputLineFooter.setVisibility(limit ? View.GONE : View.VISIBLE);
        upgradeFooter.setVisibility(limit ? View.VISIBLE : View.GONE);
    }

    /**
     * Defers its work to the next global layout pass, when the list has its new rows, and removes
     * the listener there so it runs only once. It then clicks the price input to focus it and
     * selects the last list position.
     */
    public void scrollListToEnd() {
        //Reference to the layout - needed to get ViewTreeObserver
        final View root = rootView;
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        priceInput.callOnClick();
                        // getCount includes the footer view, so count-1 is the footer holding the
                        // input line.
                        mListView.setSelection(mListView.getCount() - 1);
                    }
                });
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        LayoutInflater inflater = activity.getLayoutInflater();
        // Null parent because the dialog supplies the container.
        rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_edit_art, null);
        unbinder = ButterKnife.bind(this, rootView);

            //restore article items (original+transient)
        restoreArticles(savedInstanceState);

            //release the price input of recycled rows
        mListView.setRecyclerListener(view -> ((ArticleAdapter.ArticleLineHolder)view.getTag()).price.hideKeyboard());

            //footer
        final MyTextView totalText;
        footerView = (LinearLayout)inflater.inflate(R.layout.footer_articles, null);
        // The total view sits in the footer and is handed to the adapter; OK later reads its value
        // as the new tail.
        totalText = (MyTextView)footerView.findViewById(R.id.total_articles);

        //input line
        inputLineFooter = (LinearLayout)footerView.findViewById(R.id.inputline_footer);
        priceInput = (MyEditText)inputLineFooter.findViewById(R.id.articlePrice);
        priceInput.setTag("input.tail");
        priceInput.setOnClickListener(activity.focusClickListener);

        ImageView addIcon = (ImageView)inputLineFooter.findViewById(R.id.addArticleIcon);
        addIcon.setOnClickListener(addArticleListener);
        addIcon.setVisibility(View.VISIBLE);
        addIcon.setTag("input.add");

        //upgrade
        upgradeFooter = (LinearLayout)footerView.findViewById(R.id.upgrade_footer);
        TextView upgrade_button = (TextView)upgradeFooter.findViewById(R.id.upgradeButton);
        upgrade_button.setOnClickListener((view) -> {activity.upgrade("article");});

        //footers
        mListView.addFooterView(footerView);

        // The adapter gets transientArticles, not articles, so nothing is committed until OK.
        adapter = new ArticleAdapter(activity, transientArticles, FragmentArticle.this, totalText, priceInput);
        mListView.setAdapter(adapter);
        // The list itself takes no focus, leaving it to the EditText fields inside rows and
        // footer.
        mListView.setFocusable(false);
        mListView.setFocusableInTouchMode(false);
        // Must come after setAdapter because it reads adapter.getCount().
        updateFooterVisibility();

        //focus the input and scroll to the end of the list
        scrollListToEnd();

        // Every change to the input asks the adapter, which was given priceInput, to recompute the
        // total.
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                adapter.updateTotal();
            }
        });

        //get transient input if this is not the first time we opened the dialog (i.e. bundle exists)
        if (savedInstanceState != null)
        {
            // Restores a price that was typed but not yet added; it is saved only when non-zero,
            // so an absent key means none.
            String pendingInput = savedInstanceState.getString("articleInput", "");
            if (!pendingInput.equals(""))
                priceInput.setVal(new BigDecimal(pendingInput));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogTheme);
        builder.setView(rootView);

        builder.setPositiveButton(android.R.string.ok, (dialog, which) ->
        {
            // A non-zero pending input goes through the same path as the add icon, so OK does not
            // lose it.
            if (priceInput.getVal().signum() != 0)
                addArticleListener.onClick(null); //add last input too
            articles.clear();
            for (BigDecimal b : transientArticles)
                articles.add(b);

            //remove any zeroes caused by editing
            for (Iterator<BigDecimal> it = articles.iterator(); it.hasNext(); ) if (it.next().signum() == 0) it.remove();

            activity.logEvent("UX", "numarticles now", articles.size(), Integer.toString(articles.size()));
            // Crashlytics keeps the row count as a custom key attached to later crash reports.
            Crashlytics.setString("state_numarticles", Integer.toString(articles.size()));

            // The footer total becomes the tail value of the host's current line before the host
            // refreshes.
            activity.getCurrentLine().mTailEdit.setVal(totalText.getVal());

            activity.refreshCore();
        });
        // Cancel has no listener, so articles keeps its committed values.
        builder.setNegativeButton(android.R.string.cancel, null);
        dialog = builder.create();

        //no dialog title in landscape mode on screens that are not large
        if (!isSmallLandscape())
            dialog.setTitle(getResources().getText(R.string.title_artFrag));

        //Reference to the layout - needed to get ViewTreeObserver
        final View root = rootView;
        // This one-shot layout listener only focuses the input; scrollListToEnd above already
        // registered one that also selects the last position.
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        priceInput.callOnClick();
                    }
                });

        // Keeps the soft keyboard visible while the dialog is shown, so prices can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        return dialog;
    }

    //true in landscape mode on a screen that is neither large nor xlarge -> then we shouldn't put a title on the dialog
    public final boolean isSmallLandscape()
    {
        boolean landscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE), large = false;
        // screenLayout packs several fields, and masking keeps only the size class; e.g. a
        // normal-size phone held sideways gives true, while a large tablet gives false.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            large = true;
        return landscape && !large;
    }

    /**
     * Moves the footer input into the list as a new row and resets the input to zero. OK also
     * calls it with a null view, which works because v is not read.
     */
    public View.OnClickListener addArticleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Null before the dialog is built and after its view is destroyed.
            if (adapter == null)
                return;

            adapter.add(priceInput.getVal());
            priceInput.setVal(BigDecimal.ZERO);

            activity.getLog().add("Add article " + adapter.getCount());
            adapter.notifyDataSetChanged();
            updateFooterVisibility();
            scrollListToEnd();
        }
    };

    public View.OnClickListener removeArticleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adapter == null)
                return;

            // Row position comes from the holder tagged on the clicked view's parent row; a stale
            // position past the end is ignored.
            int pos = ((ArticleAdapter.ArticleLineHolder)((LinearLayout)v.getParent()).getTag()).position;
            if (pos >= adapter.getCount())
                return;

            // Keyboards of the visible rows are released before the row set changes.
            for (int i = 0; i<mListView.getChildCount()-1; i++) //-1 because of footerview
                ((ArticleAdapter.ArticleLineHolder)mListView.getChildAt(i).getTag()).price.hideKeyboard();

            adapter.removeAt(pos);
            adapter.notifyDataSetChanged();
            // The total is recomputed after the removal, so the footer sum drops by the removed
            // price.
            adapter.updateTotal();

            activity.getLog().add("Rem article " + pos);
            updateFooterVisibility();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With these nulled, both click listeners do nothing and updateFooterVisibility returns
        // early.
        rootView = null;
        adapter = null;
        dialog = null;
        unbinder.unbind();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Tells the host that no dialog is open once this fragment leaves it.
        activity.setDialogOpen(false);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Persists only the committed list. Entries past numArticles from an earlier, longer list
        // stay in the file but are not read, since loading stops at the count.
        SharedPreferences.Editor editor = activity.getSharedPreferences(MainActivity.prefname, Context.MODE_PRIVATE).edit();
        editor.putInt("numArticles", articles.size());
        for(int i = 0; i<articles.size(); i++)
            editor.putString("article"+i, articles.get(i).toString());
        editor.apply();
    }

    //save current edits, let them be restored
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("numArticlesTransient",transientArticles.size());
        for(int i = 0; i<transientArticles.size(); i++)
            savedInstanceState.putString("articleTransient"+i, transientArticles.get(i).toString());

        //save the pending input as well
        BigDecimal innerInput = priceInput.getVal();
        // A zero input is not saved, which is why onCreateDialog treats an absent key as no
        // pending input.
        if (innerInput.compareTo(BigDecimal.ZERO) != 0)
            savedInstanceState.putString("articleInput", innerInput.toString());
    }
}
