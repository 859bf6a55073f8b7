/*
 * Keeps the tax rows shown under the calculator's price and total lines for the chosen country,
 * Canadian province or US state, and keeps the summary row's rate equal to the sum of the active
 * rows' rates. A country choice arrives through onCountrySelected, which clears the old rows and
 * builds new ones: GST/HST plus an optional provincial row for Canada, and saved, default or
 * per-country preset rows elsewhere. updateValues then multiplies a subtotal by each row's rate,
 * rounding to cents when roundTaxes is set. Layout-dependent work (showcase placement, head width
 * equalizing, ellipsis checks) waits for the next global layout of topLayout through one-shot
 * listeners that remove themselves. State goes to SharedPreferences in saveState and comes back
 * through reloadSettings and restoreTaxLines, while the picker, rate editor, simultaneous-tax and
 * hide-total dialogs call back through the listener interfaces.
 */
package com.garvotia.evercal;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import app.ui.CountrySelectListener;
import app.ui.ProvinceSelectListener;
import app.ui.RateLineBeforeTotal;
import app.ui.RateListProvider;
import app.ui.SimulTaxDialog;
import app.ui.SimulTaxListener;
import app.ui.StateSelectListener;
import app.ui.TaxEditFragment;
import app.ui.TaxHideDialog;
import app.ui.TaxHideListener;
import app.ui.TaxRowView;
import com.crashlytics.android.Crashlytics;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.PointTarget;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Manages UI and data for taxation, including line management, and taxation in all supported
 * countries
 */

public class Tax implements CountrySelectListener, StateSelectListener, RateListProvider,
                  ProvinceSelectListener,
                  TaxHideListener, SimulTaxListener {
  /**
   * Cast from the injected Context, so the constructor throws ClassCastException unless that
   * context is a MainActivity.
   */
  public final MainActivity activity;
  /**
   * Ordinary rows for countries other than Canada; onProvinceSelected builds Canadian rows in
   * gstLine and pstLine and adds nothing here.
   */
  public final ArrayList<TaxRowView> taxLines = new ArrayList<>();
  public Country country;
  public Province province = Province.NOTSET;
  /**
   * Row whose toggle is put off while the simultaneous-tax dialog is open; onAllowed toggles it
   * once the user answers.
   */
  public TaxRowView activeLine;
  /**
   * Summary row; setLineActive keeps its rate as the running sum of active row rates by adding or
   * subtracting one rate at a time, and clearAll resets it to zero.
   */
  public TottaxLine totalLine;
  /**
   * Null unless the province has a separate provincial or Quebec tax; several methods test it to
   * tell a two-row Canadian setup from a one-row one.
   */
  public RateLineBeforeTotal pstLine;
  /**
   * Canadian federal row, titled HST and carrying the combined rate for harmonized provinces; null
   * outside Canada.
   */
  public RateLineBeforeTotal gstLine;
  public FragmentEdit editRatesFragment;
  public boolean showTottaxDialog;
  public boolean allowSimulTax;
  public boolean showSimulTaxDialog;
  public boolean roundTaxes;
  public boolean headEllipsized;
  public boolean showcasePending;
  public boolean showTottax;
  /**
   * Written only by the rounded branch of updateValues.
   */
  public BigDecimal totalValue = BigDecimal.ZERO;
  public KbLinearLayout topLayout;
  public State state = State.NOTSET;
  public SharedPreferences prefs;

  @Inject
  public Tax(Context context, final SharedPreferences prefs) {
    this.activity = (MainActivity) context;
    this.prefs = prefs;
    totalLine = activity.getTotaltaxLine();
    topLayout = activity.getTopLayout();
    editRatesFragment = new TaxEditFragment();

    // Starting at NOTSET means the equality check in onCountrySelected cannot skip the saved
    // country.
    country = Country.NOTSET;

    // Runs while country is still NOTSET, so simultaneous tax defaults to off unless a stored
    // value exists; onCountrySelected reloads again once the country is known.
    reloadSettings();
    // A missing saved country gives NOTSET, which opens the country picker; a saved string that
    // matches no constant makes valueOf throw IllegalArgumentException.
    onCountrySelected(Country.valueOf(prefs.getString("mCountry", Country.NOTSET.toString())));
    setRoundTaxes(prefs.getBoolean("mRoundTaxes", false), "init");

    // A long press on the summary row asks through TaxHideDialog while the dialog flag is set,
    // otherwise hides the row at once and refreshes.
    totalLine.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View view) {
        if (isShowTottaxDialog()) {
          new TaxHideDialog().show(activity.getFragmentManager().beginTransaction(), "showtottax_fragment");
        } else {
          setShowTottax(false, "lineclick");
          activity.refreshAll();
        }
        return true;
      }
    });
  }

  /**
   * Scales by the screen's physical horizontal dots per inch, not by the logical density; at xdpi
   * 320 the scale is 2, so 30 dp gives 60 px.
   */
  public final int dpToPixels(int dp) {
    float scale = activity.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
    return Math.round(dp * scale);
  }

  @Override public ArrayList<RateLine> getRateLines() {
    ArrayList<RateLine> list = new ArrayList<>();
    // Canada with no ordinary rows reports GST then PST (when present); every other case reports
    // the ordinary rows in list order.
    if (country == Country.CA && taxLines.size() == 0) {
      list.add(gstLine);

      if (pstLine != null) {
        list.add(pstLine);
      }
    } else {
      list.addAll(taxLines);
    }

    return list;
  }

  /**
   * Save tax state to the specified prefs
   */
  public void saveState(SharedPreferences.Editor prefsEditor) {
    prefsEditor.putString("mCountry", getCountry().toString());
    prefsEditor.putString("mProv", getProv().toString());
    prefsEditor.putString("mState", getState().toString());
    prefsEditor.putBoolean("mShowTottax", isShowTottax());
    prefsEditor.putBoolean("mShowTottaxDialog", isShowTottaxDialog());
    prefsEditor.putBoolean("mAllowSimulTax", allowSimulTax);
    prefsEditor.putBoolean("mShowSimulTaxDialog", showSimulTaxDialog);
    prefsEditor.putBoolean("mRoundTaxes", isRoundTaxes());

    // Canadian rows are rebuilt from the saved province on load, so no per-row keys are written
    // for Canada.
    if (getCountry() == Country.CA) return;

    // Rows are stored under index-suffixed keys in list order, the layout restoreTaxLines reads
    // back; getCount equals taxLines.size() here because both Canadian rows are null outside
    // Canada.
    prefsEditor.putInt("numtaxes", getCount());

    for (int i = 0; i < getCount(); i++) {
      String idx = Integer.toString(i);
      TaxRowView line = getTaxLineAt(i);
      prefsEditor.putString("mHead" + idx, line.getTitle().toString());
      prefsEditor.putString("mRate" + idx, line.getRate().toString());
      prefsEditor.putBoolean("mCheck" + idx, line.isActive());
    }
  }

  public final void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
    topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
  }

  /**
   * Mark line as inactive or vice versa
   * @param line the line to [de]activate
   */
  public final void handleLineToggle(TaxRowView line) {
    // Covers onAllowed being called when no row was recorded in activeLine.
    if (line == null) return;

    setLineActive(line, !line.isActive());

    // Single-tax mode: turning one row on turns every other active row off, so at most one stays
    // active.
    if (!allowSimulTax && line.isActive()) {
      deactivateOthers(line);
    }

    refreshHeadWidths();
  }

  public final void setLineActive(TaxRowView line, boolean active) {
    // The total moves only on a real change, so setting the same state twice does not count a rate
    // twice. Example: total 0.05, activating a 0.08 row gives 0.13, and deactivating it returns
    // 0.05.
    if (active != line.isActive()) {
      BigDecimal taxValue = line.getRate();

      taxValue = active ? taxValue : taxValue.negate();
      setTotalRate(getMainRate().add(taxValue, Line.MC));
    }

    line.setActive(active);
  }

  @Override public void onCountrySelected(Country newCountry) {
    // NOTSET only opens the country picker and flags the showcase; the current country and rows
    // stay as they are.
    if (newCountry == Country.NOTSET) {
      showcasePending = true;

      DialogFragment taxSelectCountryFragment = new FragmentCountry();
      taxSelectCountryFragment.show(activity.getFragmentManager().beginTransaction(), "country_fragment");

      return;
    }

    // Choosing the current country again keeps its rows untouched.
    if (country == newCountry) return;

    country = newCountry;
    // Clearing comes first and the country is set before reloadSettings, because the
    // simultaneous-tax default in reloadSettings depends on the country.
    clearAll();

    reloadSettings();

    Crashlytics.setString("state_mCountry", country.toString());
    activity.logEvent("UX", "Country selected", -1, country.toString());

    // After startup a country change wipes every stored preference, so the branches below build
    // default rows instead of restoring rows saved for the previous country; during startup the
    // stored rows are kept and restored.
    if (activity.isInitialized())
      prefs.edit().clear().apply();

    // Empty preferences click the price line's tail for the US and Canada and the total line's
    // tail for every other country.
    if (prefs.getAll().isEmpty()) {
      Line baseLine = country == Country.US || country == Country.CA ?
          activity.getPriceLine() :
          activity.getTotalLine();
      baseLine.getTail().callOnClick();
    }
    // The discount control is shown only for countries that are not taxable.
    activity.getDiscount().setVisible(!country.isTaxable());

    if (country == Country.CA) {
      onProvinceSelected(Province.valueOf(prefs.getString("mProv", Province.NOTSET.toString())));
    } else if (country == Country.US) {
      // The US restores saved rows directly; with none it goes through onStateSelected, which
      // opens the state picker or the rate editor.
      if (prefs.getInt("numtaxes", 0) != 0) {
        restoreTaxLines();
      } else {
        onStateSelected(State.valueOf(prefs.getString("mState", State.NOTSET.toString())));
      }
    } else if (country == Country.OT || country == Country.WORLD) {
      if (prefs.getInt("numtaxes", 0) != 0) {
        restoreTaxLines();
      } else {
        // A fresh OT or WORLD setup gets one inactive row with a zero rate, which fixZeroRateHead
        // and the head click handler treat specially.
        addTaxLine(activity.getText(R.string.tax_row), BigDecimal.ZERO, false, 0);
      }

      fixZeroRateHead();
      activity.refreshAll();
      showShowcase();
    } else {
      // Every remaining country must be taxable and carry a preset rate table.
      if (country == Country.NOTSET || !country.isTaxable()) {
        throw new RuntimeException("Country not set, or doesn't include tax");
      }

      if (prefs.getInt("numtaxes", 0) != 0) {
        restoreTaxLines();
      } else {
        // One row per nonzero entry of country.rates; only index 0 starts active, and the tag is
        // the table index, so tags skip when zeros are dropped. Example: rates {0.2, 0, 0.05} give
        // rows tagged 0 and 2.
        for (int i = 0; i < country.rates.length; i++) {
          CharSequence title = activity.getText(R.string.vat_row);
          // Title falls back from the localized VAT label to the country's taxName and then to
          // "VAT".
          if ("".equals(title)) {
            title = newCountry.taxName;
          }

          if ("".equals(title)) {
            title = "VAT";
          }

          // Brazil and Puerto Rico name rows by table index; indexes outside each switch keep the
          // fallback title.
          if (newCountry == Country.BR) {
            switch (i) {
              case 0:
                title = "IPI";
                break;
              case 1:
                title = "ICMS";
                break;
              case 2:
                title = "ISS";
                break;
              case 3:
                title = "PIS";
                break;
              case 4:
                title = "COFINS";
                break;
            }
          }

          if (newCountry == Country.PR) {
            switch (i) {
              case 0:
                title = "SUT";
                break;
              case 1:
                title = "Mun.";
                break;
            }
          }

          if (country.rates[i].compareTo(BigDecimal.ZERO) != 0) {
            addTaxLine(title, country.rates[i], i == 0, i);
          }
        }

        // Brazil opens the rate editor straight away and returns, skipping refreshAll and the
        // showcase below.
        if (newCountry == Country.BR) {
          editRatesFragment.show(activity.getFragmentManager().beginTransaction(), "editrates_fragment");
          return;
        }
      }

      activity.refreshAll();
      showShowcase();
    }
  }

  public void setEditRatesFragment(FragmentEdit fragment) {
    editRatesFragment = fragment;
  }

  @Override public void onProvinceSelected(Province newProv) {
    if (newProv == Province.NOTSET) {
      DialogFragment taxSelectProvFragment = new FragmentProvince();
      taxSelectProvFragment.show(activity.getFragmentManager().beginTransaction(), "province_fragment");
      return;
    }

    if (province == newProv) return;

    // clearAll resets province to NOTSET, so the new province is assigned only after it.
    clearAll();

    reloadSettings();

    province = newProv;
    Crashlytics.setString("state_mProv", province.toString());
    activity.logEvent("UX", "Prov selected", -1, province.toString());

    // The GST rate comes from a string resource written in decimal form, not as a percentage.
    final BigDecimal GST_RATE = new BigDecimal(activity.getString(R.string.GST_RATE));

    gstLine = new RateLineBeforeTotal(activity);
    gstLine.setActive(true);
    gstLine.setTitle(activity.getText(R.string.gst_row));
    gstLine.setRate(GST_RATE);

    setTotalRate(GST_RATE);

    BigDecimal provRate = province.rate;
    // Harmonized provinces get one HST row whose rate is GST plus the provincial rate. Example:
    // 0.05 + 0.08 gives 0.13 on both the row and the total.
    if (province == Province.NB || province == Province.NL || province == Province.NS ||
        province == Province.ON || province == Province.PE) {
      gstLine.setTitle(activity.getText(R.string.hst_row));
      gstLine.setRate(GST_RATE.add(provRate, Line.MC));
      setTotalRate(GST_RATE.add(provRate, Line.MC));
    } else if (province == Province.BC || province == Province.MB || province == Province.QC ||
               province == Province.SK) {
      pstLine = new RateLineBeforeTotal(activity);
      pstLine.setActive(true);
      pstLine.setTitle(activity.getText(province == Province.QC ? R.string.qst_row : R.string.pst_row));
      pstLine.setRate(provRate);

      setTotalRate(GST_RATE.add(provRate, Line.MC));
    }

    updateTottaxVisibility();

    activity.refreshAll();
    showShowcase();
  }

  /**
   * @param adapter the backing adapter
   */
  @Override public void setRatesAdapter(RatesAdapter adapter) {
    // Replaces every row with the editor's list; the adapter holds percentages, which are divided
    // by Line.ONEHUNDRED to fit the decimal rates addTaxLine expects, and each row's tag is its
    // list position.
    clearAll();

    for (int i = 0; i < adapter.getCount(); i++) {
      RateLineInfo rateLine = adapter.getItem(i);
      CharSequence title = rateLine.getTitle().toString().isEmpty() ?
          activity.getText(R.string.tax_row) :
          rateLine.getTitle();
      addTaxLine(title, rateLine.getRate().divide(Line.ONEHUNDRED, Line.MC), rateLine.isActive(),
                 i);
    }

    activity.getCurrentLine().getTail().callOnClick();

    // Once the first-run showcase is done, the simultaneous-tax question is enabled only for
    // countries outside CA, US, BR and PR, the same four that default to simultaneous tax in
    // reloadSettings.
    if (!isShowcasePending()) {
      setShowSimulTaxDialog(
          !(getCountry() == Country.CA || getCountry() == Country.US || getCountry() == Country.BR || getCountry() == Country.PR));
    }

    fixZeroRateHead();
    activity.refreshAll();
    showShowcase();
  }

  /**
   * NOTSET opens the state picker; a new state clears the rows, records the state and opens the
   * rate editor; the current state again returns without showing anything.
   */
  @Override public void onStateSelected(State newState) {
    DialogFragment fragment;
    FragmentTransaction transaction;
    String fragmentTag;

    if (newState == State.NOTSET) {
      fragment = new FragmentUsState();
      transaction = activity.getFragmentManager().beginTransaction();
      fragmentTag = "state_fragment";
    } else {
      if (state == newState) return;

      // clearAll resets state to NOTSET, so the new state is assigned after it.
      clearAll();

      state = newState;
      Crashlytics.setString("state_mState", state.toString());
      activity.logEvent("UX", "State selected", -1, state.toString());
      fragment = editRatesFragment;
      transaction = activity.getFragmentManager().beginTransaction();
      fragmentTag = "editrates_fragment";
    }

    // show the state picker or the rate editor
    fragment.show(transaction, fragmentTag);
  }

  /**
   * Add new tax line
   * @param title label for the line
   * @param rate tax rate, in decimal (not percentage units)
   * @param startActive whether line is initially active
   * @param tag line tag. Used for persistence.
   */
  public void addTaxLine(CharSequence title, BigDecimal rate, boolean startActive, int tag) {
    final TaxRowView line = new TaxRowView(activity);
    line.setTitle(title);
    line.setRate(rate);
    // Going through setLineActive adds the rate to the summary row's rate when the new row's state
    // changes to active.
    setLineActive(line, startActive);
    line.setTag(tag);
    taxLines.add(line);
    String tagString = Integer.toString(tag);
    // Crash-report keys use the tag as suffix, while clearAll clears them by list position.
    Crashlytics.setString("state_taxhead" + tagString, title.toString());
    Crashlytics.setString("state_taxrate" + tagString, rate.toString());
    Crashlytics.setString("state_taxactive" + tagString, startActive ? "ON" : "OFF");
    activity.getLog().add("add US line");

    updateTottaxVisibility();

    line.getHeadTitle().setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // A lone inactive zero-rate row is rebuilt as an active row with the same head text and
        // rate instead of being toggled.
        if (isSingleZeroTax()) {
          CharSequence title = taxLines.get(0).getHeadTitle().getText();
          BigDecimal rate = taxLines.get(0).getRate();
          clearAll();
          addTaxLine(title, rate, true, 0);
        } else {
          // Turning on a second row while the question is enabled shows the simultaneous-tax
          // dialog once (the flag is cleared first) and leaves the toggle to onAllowed through
          // activeLine.
          if (!line.isActive() && countActiveLines() > 0 && showSimulTaxDialog) {
            setShowSimulTaxDialog(false);
            activeLine = line;
            DialogFragment dialog = new SimulTaxDialog();
            dialog.show(activity.getFragmentManager().beginTransaction(), "simultax_fragment");
          } else {
            handleLineToggle(line);
          }
        }

        fixZeroRateHead();
        updateTottaxVisibility();
        refreshHeadWidths();
      }
    });

    line.getHeadTitle().setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View view) {
        // The dialog-open flag is set before showing, so repeated long presses open the editor
        // only once.
        if (activity.isDialogOpen()) return true;

        activity.setDialogOpen(true);
        activity.logEvent("UX", "edittaxes from", -1, "headclick");
        editRatesFragment.show(activity.getFragmentManager().beginTransaction(), "editrates_fragment");

        return true;
      }
    });
  }

  /**
   * Sets the rate of the total line
   * @param rate new rate, as decimal
   */
  public void setTotalRate(BigDecimal rate) {
    totalLine.setRate(rate);
  }

  @Override public void onAllowed(boolean allowSimulTax) {
    setAllowSimulTaxFrom(allowSimulTax, "dialog");

    // Carries out the toggle that was held back while the simultaneous-tax dialog was open.
    handleLineToggle(activeLine);

    updateTottaxVisibility();
  }

  public void setAllowSimulTaxFrom(boolean allowSimulTax, String from) {
    this.allowSimulTax = allowSimulTax;
    Crashlytics.setString("state_mAllowSimulTax", this.allowSimulTax ? "ON" : "OFF");
    activity.logEvent("UX", "allowsimultax " + (allowSimulTax ? "ON" : "OFF") + " from",
                      -1, from);

    // Outside Canada the summary row's visibility follows this flag, and turning it off keeps only
    // the first active row in list order; for Canada only the flag and its logging change.
    if (country != Country.CA) {
      setShowTottax(this.allowSimulTax, "internal");
      if (!this.allowSimulTax) {
        for (TaxRowView line : taxLines) {
          if (line.isActive()) {
            deactivateOthers(line);
            break;
          }
        }
      }
    }
  }

  public final TaxRowView getTaxLineAt(int index) {
    return taxLines.get(index);
  }

  @Override public void hideTax() {
    setShowTottax(false, "dialog");
    activity.refreshAll();
  }

  public final void deactivateOthers(TaxRowView line) {
    for (TaxRowView l : taxLines) {
      // Each row turned off here also takes its rate out of the total through setLineActive.
      if (!l.equals(line) && l.isActive()) {
        setLineActive(l, false);
      }
    }
  }

  /**
   * Calculate all tax values
   * @param subtotal the amount to use as the subtotal amount to be taxed
   */
  public void updateValues(BigDecimal subtotal) {
    // Rounded mode rounds GST, PST and each ordinary line to cents, half up, and totals the
    // rounded amounts of the active ones. Example: 10.99 × 0.05 = 0.5495 becomes 0.55.
    if (isRoundTaxes()) {
      // GST and PST are added whatever their active state, while ordinary rows still show a value
      // when inactive but count only when active. Example: 10.99 with active rows at 0.05 and
      // 0.0975 gives 0.55 + 1.07 = 1.62.
      BigDecimal taxTotal = BigDecimal.ZERO;
      if (gstLine != null) {
        taxTotal = subtotal.multiply(gstLine.getRate()).setScale(2,
                                                                 RoundingMode.HALF_UP);
        gstLine.setVal(taxTotal);
      }

      if (pstLine != null) {
        BigDecimal pstTotal =
            subtotal.multiply(pstLine.getRate()).setScale(2, RoundingMode.HALF_UP);
        pstLine.setVal(pstTotal);
        taxTotal = taxTotal.add(pstTotal);
      }

      for (TaxRowView line : taxLines) {
        BigDecimal lineTotal = subtotal.multiply(line.getRate()).setScale(2, RoundingMode.HALF_UP);
        line.setVal(lineTotal);
        if (line.isActive()) taxTotal = taxTotal.add(lineTotal);
      }

      // Kept here too: the total line drops values while it is hidden.
      totalValue = taxTotal;
      totalLine.setValRaw(taxTotal);
    } else {
      if (gstLine != null) {
        // Unrounded products; the summary row gets the subtotal itself rather than a summed tax,
        // and totalValue is left unchanged in this branch.
        gstLine.setVal(subtotal.multiply(gstLine.getRate()));
      }

      if (pstLine != null) {
        pstLine.setVal(subtotal.multiply(pstLine.getRate()));
      }

      for (TaxRowView line : taxLines) {
        line.setVal(subtotal.multiply(line.getRate()));
      }

      totalLine.setVal(subtotal);
    }
  }

  public void setShowSimulTaxDialog(boolean show) {
    showSimulTaxDialog = show;
    Crashlytics.setString("state_mShowSimulTaxDialog", showSimulTaxDialog ? "ON" : "OFF");
  }

  public void setRoundTaxes(boolean round, String from) {
    roundTaxes = round;
    Crashlytics.setString("state_mRoundTaxes", roundTaxes ? "ON" : "OFF");
    activity.logEvent("UX", "roundtaxes " + (round ? "ON" : "OFF") + " from",
                      -1, from);
    // Redisplays the core values so the new rounding mode takes effect at once.
    activity.refreshCore();
  }

  public void checkHeadEllipsis() {
    boolean ellipsized;
    String detail = "";

    // For Canada only the first text line of the GST and PST heads is checked.
    if (country == Country.CA) {
      ellipsized = gstLine != null &&
                   gstLine.getHeadTitle().getLayout()
                       .getEllipsisCount(0) > 0;
      if (ellipsized) detail = "gst head ellipsized";

      if (pstLine != null &&
          pstLine.getHeadTitle().getLayout()
              .getEllipsisCount(0) > 0) {
        detail = "pst head ellipsized";
        ellipsized = true;
      }
    } else {
      ellipsized = false;
      for (TaxRowView line : taxLines) {
        if (line.getHeadTitle().getLayout().getEllipsisCount(0) > 0) {
          // The first ellipsized head found sets the flag, greys every row and re-runs this check
          // after the next layout; an ellipsized head found in that later run counts as a failure.
          if (!isHeadEllipsized()) {
            setEllipsized(true);

            for (RateLine l : taxLines) {
              l.applyDisabledColor();
            }

            topLayout.invalidate();
            topLayout.requestLayout();
            ViewTreeObserver vto = topLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override public void onGlobalLayout() {
                removeLayoutListener(this);
                checkHeadEllipsis();
              }
            });
            break;
          } else {
            detail = "tax line head ellipsized";
            ellipsized = true;
            break;
          }
        } else if (line == taxLines.get(taxLines.size() - 1)) {
          // Only a last head reached with no ellipsized head before it clears the flag.
          setEllipsized(false);
        }
      }
    }

    // Non-production builds throw when a head is still ellipsized; production builds go on
    // silently.
    if (ellipsized && !MainApplication.PRODUCTION) {
      throw new RuntimeException(detail);
    }
  }

  public void setScale(int newScale) {
    // Sets the display scale on every value view: summary, GST, PST and each ordinary row.
    totalLine.mTailView.setScale(newScale);

    if (gstLine != null) {
      gstLine.mTailShow.setScale(newScale);
    }

    if (pstLine != null) {
      pstLine.mTailShow.setScale(newScale);
    }

    for (TaxRowView line : taxLines) {
      line.mTailShow.setScale(newScale);
    }
  }

  public void setShowTottaxDialog(boolean show) {
    showTottaxDialog = show;
    Crashlytics.setString("state_mShowTottaxDialog", showTottaxDialog ? "ON" : "OFF");
    activity.logEvent("UX", "showtottax dialog " + (showTottaxDialog ? "ON" : "OFF"),
                      -1, null);
  }

  public void setShowTottax(boolean show, String from) {
    showTottax = show;
    Crashlytics.setString("state_mShowTottax", showTottax ? "ON" : "OFF");
    activity.logEvent("UX", "showtottax " + (showTottax ? "ON" : "OFF") + " from",
                      -1, from);

    updateTottaxVisibility();
  }

  public int countActiveLines() {
    int active = 0;
    // Canadian rows are always active, so Canada counts the rows that exist, one or two.
    if (country != Country.CA) {
      for (TaxRowView line : taxLines)
        if (line.isActive()) {
          active++;
        }
    } else {
      if (pstLine == null) {
        active = 1;
      } else {
        active = 2;
      }
    }

    return active;
  }

  public final void setMainLinesHighlighted(boolean highlight) {
    // Highlight mode for the showcase: main and tax rows take the lighter_text colour, heads take
    // light_blue, and the toolbar, tails, buttons and discount slider are hidden.
    int lighterBlue = ContextCompat.getColor(activity, R.color.lighter_text);
    int textColor = ContextCompat.getColor(activity,
                                  highlight ? R.color.light_blue : R.color.evercal_text_color_secondary);
    if (highlight) {
      activity.getTotalLine().setColor(lighterBlue);
      activity.getPriceLine().setColor(lighterBlue);
      activity.getCore().getSubtotalLine().setColor(lighterBlue);
      activity.getTotaltaxLine().setColor(lighterBlue);
      if (gstLine != null) gstLine.setColor(lighterBlue);
      if (pstLine != null) pstLine.setColor(lighterBlue);
      for (FeatureLine line : activity.getDiscount().getLines()) {
        line.setColor(lighterBlue);
      }
      for (RateLine line : getLines()) {
        line.setColor(lighterBlue);
      }
      for (FeatureLine line : activity.getDiscount().getLines()) {
        line.getHeadTitle().setTextColor(textColor);
      }
      for (RateLine line : getLines()) {
        line.getHeadTitle().setTextColor(textColor);
      }
      activity.getPriceLine().getTail().clearFocus();
      activity.getTotalLine().getTail().clearFocus();
      activity.getDiscount().sliderFragment.setVisibility(View.GONE);
    } else {
      activity.getTotalLine().applyTextColors();
      activity.getPriceLine().applyTextColors();
      activity.getCore().getSubtotalLine().applyTextColors();
      activity.getTotaltaxLine().refreshColors();
      for (FeatureLine line : activity.getDiscount().getLines()) {
        line.applyTextColors();
      }
      for (RateLine line : getLines()) {
        line.applyTextColors();
      }
      if (gstLine != null) {
        gstLine.applyTextColors();
      }
      if (pstLine != null) {
        pstLine.applyTextColors();
      }

      // The base line to refocus is the total line for taxable countries and the price line
      // otherwise.
      Line baseLine = country.isTaxable() ? activity.getTotalLine() : activity.getPriceLine();
      baseLine.getTail().callOnClick();
    }

    activity.getToolbar().setVisibility(highlight ? View.INVISIBLE : View.VISIBLE);
    activity.getPriceLine().getTail().setVisibility(highlight ? View.INVISIBLE : View.VISIBLE);
    activity.getTotalLine().getTail().setVisibility(highlight ? View.INVISIBLE : View.VISIBLE);
    if (highlight) {
      activity.getPriceLine().getArtButton().setVisibility(View.INVISIBLE);
      activity.getTotalLine().getArtButton().setVisibility(View.INVISIBLE);
      activity.getPriceLine().getRevButton().setVisibility(View.INVISIBLE);
      activity.getTotalLine().getRevButton().setVisibility(View.INVISIBLE);
    } else {
      activity.updateButtons();
      Line baseLine = country.isTaxable() ? activity.getTotalLine() : activity.getPriceLine();
      baseLine.getTail().requestFocus();
    }

    // Recoloring can overwrite the lone zero-rate head's text, so it is restored here.
    fixZeroRateHead();
  }

  /**
   * Count total lines
   * @return the number of total lines which might potentially be shown
   */
  public int countLines() {
    // Starts at one whether or not a GST row exists. Example: a US setup with rows at 0.06 and 0
    // counts 2.
    int lines = pstLine == null ? 1 : 2;

    if (country != Country.CA) {
      for (TaxRowView line : taxLines) {
        if (line.getRate().compareTo(BigDecimal.ZERO) != 0) lines++;
      }
    }

    return lines;
  }

  public final void setEllipsized(boolean ellipsized) {
    headEllipsized = ellipsized;
  }

  public ArrayList<TaxRowView> getLines() {
    return taxLines;
  }

  public BigDecimal getMainRate() {
    return totalLine.getRate();
  }

  public int getCount() {
    // Canadian rows take precedence over the list size.
    if (pstLine != null) return 2;
    if (gstLine != null) return 1;

    return taxLines.size();
  }

  public Country getCountry() {
    return country;
  }

  public Province getProv() {
    return province;
  }

  public State getState() {
    return state;
  }

  public FragmentEdit getEditRatesFragment() {
    return editRatesFragment;
  }

  public boolean isShowTottax() {
    return showTottax;
  }

  public BigDecimal getTotalValue() {
    return totalValue;
  }

  public final void restoreTaxLines() {
    CharSequence title;
    // Reads the keys saveState writes; a missing head falls back to the tax_row label, a missing
    // rate to "0" and a missing check to inactive.
    for (int i = 0; i < prefs.getInt("numtaxes", 0); i++) {
      title = prefs.getString("mHead" + i, activity.getString(R.string.tax_row));
      addTaxLine(title,
                 new BigDecimal(prefs.getString("mRate" + i, "0")),
                 prefs.getBoolean("mCheck" + i, false),
                 i);
    }

    fixZeroRateHead();
    activity.refreshAll();
    showShowcase();
  }

  /**
   * Check if user has active taxes
   * @return true if user has active tax
   */
  public boolean hasActiveTax() {
    if (getCountry() == Country.CA) return true;

    for (TaxRowView line : taxLines) {
      if (line.isActive()) {
        return true;
      }
    }

    return false;
  }

  public boolean isAllowSimulTax() {
    return allowSimulTax;
  }

  // The country dialog can't be left while no country is set.
  public boolean isSelectionRequired() {
    return country == Country.NOTSET;
  }

  // The first setup of rates is the one the showcase waits for.
  public boolean isFirstTime() {
    return showcasePending;
  }

  public boolean isShowcasePending() {
    return showcasePending;
  }

  public final boolean isSingleZeroTax() {
    // Needs at least one row, since taxLines.get(0) throws on an empty list; fixZeroRateHead
    // returns for Canada before calling this.
    RateLine line = taxLines.get(0);
    return !line.isActive() && getCount() == 1 && line.getRate().compareTo(BigDecimal.ZERO) == 0;
  }

  public boolean isRoundTaxes() {
    return roundTaxes;
  }

  public final boolean isShowTottaxDialog() {
    return showTottaxDialog;
  }

  public final boolean isHeadEllipsized() {
    return headEllipsized;
  }

  public void reloadSettings() {
    // Before the activity is initialized, stored values win, with country-based defaults;
    // afterwards, as on a runtime country change, every flag returns to its default.
    boolean firstTime = !activity.isInitialized();
    boolean simulTaxByDefault = getCountry() == Country.CA || getCountry() == Country.US || getCountry() == Country.BR || getCountry() == Country.PR;
    showTottax = firstTime ? prefs.getBoolean("mShowTottax", true) : true;
    showTottaxDialog = firstTime ? prefs.getBoolean("mShowTottaxDialog", true) : true;
    allowSimulTax = firstTime ? prefs.getBoolean("mAllowSimulTax", simulTaxByDefault) : simulTaxByDefault;
    showSimulTaxDialog = firstTime ? prefs.getBoolean("mShowSimulTaxDialog", false) : false;

    updateTottaxVisibility();
  }

  /**
   * Remove all tax lines
   */
  public void clearAll() {
    // Removes every row view and resets province, state and the total rate; country and the dialog
    // flags are left as they are.
    if (pstLine != null) {
      pstLine.removeFromParent();
    }
    if (gstLine != null) {
      gstLine.removeFromParent();
    }
    pstLine = null;
    gstLine = null;
    province = Province.NOTSET;
    state = State.NOTSET;
    Crashlytics.setString("state_mProv", Province.NOTSET.toString());

    for (int i = 0; i < taxLines.size(); i++) {
      String idx = Integer.toString(i);
      Crashlytics.setString("state_taxhead" + idx, null);
      Crashlytics.setString("state_taxrate" + idx, null);
      Crashlytics.setString("state_taxactive" + idx, null);
      TaxRowView line = taxLines.get(i);
      line.removeFromParent();
    }

    taxLines.clear();

    setTotalRate(BigDecimal.ZERO);
    updateTottaxVisibility();

    activity.getLog().add("rem all tax lines");
  }

  public void equalizeHeadWidths() {
    Line baseLine = activity.getPriceLine();
    if (country == Country.CA) {
      // Both Canadian heads are widened to the widest of the price head (spacer plus title), the
      // GST head and the PST head.
      if (province != Province.NOTSET) {
        int priceHeadWidth =
            baseLine.getSpacer().getWidth() + baseLine.getHeadTitle().getWidth();

        ArrayList<Integer> list = new ArrayList<>();
        list.add(priceHeadWidth);
        list.add(gstLine.getHeadTitle().getWidth());
        if (pstLine == null) {
          int w = Collections.max(list);
          gstLine.getHeadTitle().setWidth(w);
        } else {
          list.add(pstLine.getHeadTitle().getWidth());
          int w = Collections.max(list);
          gstLine.getHeadTitle().setWidth(w);
          pstLine.getHeadTitle().setWidth(w);
        }
      }
    }

    if (country != Country.CA) {
      if (!taxLines.isEmpty()) {
        ArrayList<TextView> list = new ArrayList<>();
        for (TaxRowView taxLine : taxLines) {
          list.add(taxLine.getHeadTitle());
        }

        ArrayList<Integer> widList = new ArrayList<>();
        for (TextView v : list) {
          widList.add(v.getWidth());
        }
        // Ordinary heads all take the widest head's width, capped at half the screen. Example: a
        // 1080 px screen caps at 540 px.
        int w = Collections.max(widList);
        int halfWidth = activity.getResources().getDisplayMetrics().widthPixels >> 1;
        if (w > halfWidth) {
          if (!MainApplication.PRODUCTION) {
            throw new RuntimeException("tax head width > half screen width");
          }
          w = halfWidth;
        }

        // A zero width means the heads have not been measured yet; it is logged silently and half
        // the screen width is used.
        if (w == 0) {
          activity.logSilentEvent("Silent exception", "largest tax head width = 0", -1, null, 12);
          w = halfWidth;
        }

        for (TextView v : list) {
          v.setWidth(w);
        }
      }
    }
  }

  public final void showShowcase() {
    // Runs only when the first-run showcase is pending or the activity's gplay flag is set, and
    // clears both so one trigger shows it once.
    if (!showcasePending && !activity.isGplayChecked()) return;

    showcasePending = false;
    activity.setGplayChecked(false);

    setMainLinesHighlighted(true);

    topLayout.invalidate();
    topLayout.requestLayout();
    ViewTreeObserver vto = topLayout.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        removeLayoutListener(this);

        int[] loc = new int[] { 0, 0 };
        // The anchor is the first discount row when discounts are visible, otherwise the first tax
        // row.
        RateLine lineForRatePos = (activity.getDiscount().isVisible() ?
            activity.getDiscount().getLines() :
            activity.getTax().getLines()).get(0);
        lineForRatePos.getHeadTitle().getLocationOnScreen(loc);

        // X is the horizontal spacing plus 30 dp from the head's left edge, mirrored across the
        // head width in right-to-left locales; y is half the row height. Example: 16 px + 60 px =
        // 76, and a 300 px head in RTL gives 224.
        int posX = (int) activity.getResources().getDimension(R.dimen.horizontal_spacing);
        posX += dpToPixels(30);
        int posY = lineForRatePos.getHeight() >> 1;
        boolean isLTR = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_LTR;
        if (!isLTR) {
          posX = lineForRatePos.getHeadTitle().getWidth() - posX;
        }

        ShowcaseView.Builder builder = new ShowcaseView.Builder(activity);
        builder.withMaterialShowcase();
        builder.setContentTitle("\n\n" + activity.getString(R.string.showcase_contenttitle));
        builder.setStyle(R.style.ShowcaseView);
        builder.setTarget(new PointTarget(loc[0] + posX, loc[1] + posY));

        ShowcaseView sv = builder.build();

        sv.forceTextPosition(isLTR ? ShowcaseView.RIGHT_OF_SHOWCASE : ShowcaseView.LEFT_OF_SHOWCASE);
        sv.setOnShowcaseEventListener(new OnShowcaseEventListener() {
          @Override public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
          }

          @Override public void onShowcaseViewHide(ShowcaseView showcaseView) {
          }

          // Leaving the showcase undoes the highlight mode and redisplays the core values.
          @Override public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
            setMainLinesHighlighted(false);
            activity.refreshCore();
          }

          @Override public void onShowcaseViewShow(ShowcaseView showcaseView) {
          }
        });
      }
    });
  }

  public void refreshHeadWidths() {
    // Skipped until the activity is initialized, so startup calls do nothing here.
    if (!activity.isInitialized()) return;

    activity.refreshCore();

    topLayout.invalidate();
    topLayout.requestLayout();
    ViewTreeObserver vto = topLayout.getViewTreeObserver();
    // Heads can only be equalized once they are measured, so the work waits for the next layout;
    // the listener removes itself first so each request runs once.
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        removeLayoutListener(this);
        equalizeHeadWidths();

        activity.refreshLayout();
      }
    });
  }

  public void fixZeroRateHead() {
    if (getCountry() == Country.CA) return;

    if (isSingleZeroTax()) {
      TaxRowView line = taxLines.get(0);
      // A lone inactive zero-rate row shows the row's stored title as its head text.
      line.getHeadTitle().setText(line.title);
    }
  }

  public final void updateTottaxVisibility() {
    int totalLineCount = 0;
    for (TaxRowView line : taxLines) {
      if (line.isActive()) {
        totalLineCount++;
      }
    }

    // A PST row means two Canadian rows, which are always active, so the count is forced to 2.
    if (pstLine != null) {
      totalLineCount = 2;
    }

    // Shown only when enabled and more than one rate applies. Example: two active US rows show it,
    // one hides it, and an HST-only Canadian setup counts 0 and hides it.
    int visibility =
        showTottax && totalLineCount > 1 ? View.VISIBLE : View.GONE;
    totalLine.setActive(visibility == View.VISIBLE);
    refreshHeadWidths();
    totalLine.setVisibility(visibility);
  }
}
