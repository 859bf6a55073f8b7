/*
 * Runs the calculator's single screen. It links an input line and an output line (price and total)
 * to injected discount, tip, tax and core components, and recomputes through core.update()
 * whenever the input, direction or scale changes. onCreate loads preferences, migrates old keys,
 * resolves the device and display locales, binds views and builds the dependency component. It
 * then calls onRestoreInstanceState once to create the components and restore saved values, and
 * finally starts billing, whose callbacks set the upgraded flag. Most refresh and logging methods
 * do nothing until initialized is set at the end of that restore, so the order of steps in
 * onCreate matters. State goes back to shared preferences in onPause.
 */
package com.garvotia.evercal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.method.KeyListener;
import android.text.method.TextKeyListener;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;

import app.ui.AppComponent;
import app.ui.AppModule;
import app.ui.DecimalKeyListener;
import app.ui.DevLocChangedDialog;
import app.ui.GooglePlayDialog;
import app.ui.LocaleListener;
import app.ui.RateChoiceDialog;
import app.ui.ShareNoActionDialog;
import app.ui.TaxComponent;
import app.ui.VersionChangeDialog;

import billing.iab.IabResult;
import billing.iab.Inventory;
import billing.iab.Purchase;
import billing.iab.ResponseCodes;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class MainActivity extends AppCompatActivity implements LocaleListener {
	@SuppressWarnings("HardCodedStringLiteral")
	public static final String prefname = "com.garvotia.evercal_state_preferences";

    // Dependencies
	@Inject public Discount discount;
	/**
	 * These four components get their values from component in onRestoreInstanceState and are set
	 * to null in onDestroy, so any method that touches them must run between those two points.
	 */
	@Inject public Tip tip;
	@Inject public Tax tax;
	@Inject public Core core;

	// Internal logic flags
	public boolean initialized, gplayChecked, unlocked, upgraded, resetPending, dialogOpen, displocShowable = true,
			reverse,
			showDecimals;	// false: display currency values rounded to 2 places; true: 4 places

	// App state
	public SharedPreferences prefs;
	/**
	 * Day of year when silentCounts was last cleared. It starts at 0, which no calendar day
	 * matches, so the first onResume always clears the counters.
	 */
	public int dayOfYear;
	/**
	 * Indexed by the silentsIndex argument of logSilentEvent, which throws for an index of 23 or
	 * more.
	 */
	public long[] silentCounts = new long[23]; // # times per day to silently record an exception event
	public EventLog eventLog = new EventLog();		// Circular string buffer of user, OS and internal events
	public Calendar calendar = Calendar.getInstance();
	public FirebaseAnalytics analytics;

	// Settings
	public Locale deviceLocale, displayLocale;

	// UI enhancement
	public KeyListener keyListener;
	public DecimalKeyListener helper;
	/**
	 * currentLine is always one of mPriceLine or mTotalLine: the price line while reverse is off
	 * and the total line while it is on.
	 */
	public Line currentLine, mPriceLine, mTotalLine;	// Current in/out/total line, then price/total lines

	public ScrollView 	   mScrollView;
	public KbLinearLayout mTopLayout;
	public View		   mMainLayout;
	public RelativeLayout mAdLayout;
	public Toolbar        mToolbar;

	// Unlock
	public long	tapCount;
	/**
	 * Tap count and time of the first tap in the current sequence, used by the unlock gesture on
	 * the home button in onOptionsItemSelected.
	 */
	public long	firstTapTime;

	// Billing
	public Inventory inventory;
	/**
	 * Created in onCreate, then disposed and nulled in onDestroy; the billing callbacks read it
	 * through getBilling and return early when it is null.
	 */
	public ResponseCodes mBillingService;
	public TottaxLine mTotaltaxLine;
	public FragmentArticle articleWrapperFragment;

    // Activity lifecycle
    public Unbinder unbinder;

    /**
     * Built in onCreate before onRestoreInstanceState, which takes discount, tip, tax and core
     * from it.
     */
    public AppComponent component;

	// IAB
	public String developerPayload;

	// Listener for when the inventory exists so we can do things on it like consume, etc.
	public ResponseCodes.InventoryListener inventoryListener = new ResponseCodes.InventoryListener() {
		// Stores the inventory before anything else, so the consume menu item can reach it even
		// when billing has since been disposed. On success, upgraded becomes true only if an
		// "upgrade" purchase exists and passes verifyPurchase; otherwise it is set false, which
		// setUpgraded still overrides while unlocked.
		@Override public void onInventoryQueried(IabResult result, Inventory inv) {
			setInventory(MainActivity.this, inv);
			ResponseCodes billingService = getBilling(MainActivity.this);
			if (billingService == null) return;
			getLog().add("inventory returned");
			Crashlytics.setString("state_mInventory items", Integer.toString(getInventory(MainActivity.this).getAllPurchaseSkus().size()));

			// Result of getting an upgrade item
			if (result.isFailure()) {
				logException("Failed to query inventory: " + result, false);
				return;
			}

			// Query upgrade and comfirm identity and authenticity
			Purchase premiumPurchase = inv.getPurchase("upgrade");
			setUpgraded(premiumPurchase != null && verifyPurchase(premiumPurchase));
		}
	};

	// Callback function (listener) needed for purchase API
	public ResponseCodes.PurchaseFinishedListener purchaseListener = new ResponseCodes.PurchaseFinishedListener() {
		// Failed purchases and purchases that fail verifyPurchase are logged and ignored. The
		// "upgrade" SKU turns upgraded on. The donation SKU is consumed at once so it can be
		// bought again, and the result of that consumption arrives in consumeListener.
		@Override public void onPurchaseFinished(IabResult result, Purchase purchase) {
			String message = "Purchase finished: " + result + ", purchase: " + purchase;
			ResponseCodes billingService = getBilling(MainActivity.this);
			if (billingService == null) return;

			if (result.isFailure()) {logException("Error purchasing: " + result, false); return;}
			if (!(verifyPurchase(purchase))) {logException("Error purchasing. Authenticity verification failed.", false); return;}

			if (purchase.getSku().equals("upgrade")) setUpgraded(true);
			if (purchase.getSku().equals("test_donate_099")) billingService.consume(purchase, consumeListener);
		}
	};

	// Called when consumption is complete
	public ResponseCodes.ConsumeFinishedListener consumeListener = new ResponseCodes.ConsumeFinishedListener() {
		// Any successful consumption clears upgraded, including one that follows a donation;
		// setUpgraded still keeps the flag on while unlocked. A failed consumption leaves state
		// unchanged.
		@Override public void onConsumeFinished(Purchase purchase, IabResult result) {
			String message = "Consumption finished. Purchase: " + purchase + ", result: " + result;
			ResponseCodes billingService = getBilling(MainActivity.this);
			if (billingService == null) return;

			if (result.isSuccess())	setUpgraded(false);
			else                    { String error = "Error while consuming: " + result; }
		}
	};

    // State preferences
	public boolean isResetPending() { return resetPending; }
	public boolean isInitialized() { return initialized; }
	/**
	 * False when reverse equals getCountry().isTaxable(), for example reverse on in a taxable
	 * country or off in a non-taxable one. updateButtons, the reverse menu check and the reverse
	 * toast all read this value rather than reverse itself.
	 */
	public boolean isReverseMismatched() { return reverse != getCountry().isTaxable(); }
	public boolean isGplayChecked() { return gplayChecked; }
	public boolean isShowDecimals() { return showDecimals; }
	public boolean isUpgraded() { return upgraded; }
	public boolean isUnlocked() { return unlocked; }

	public DecimalKeyListener getHelper() { return helper; }
	public KbLinearLayout getTopLayout() { return mTopLayout; }
	public View getMainLayout() { return mMainLayout; }
	public RelativeLayout getAdLayout() { return mAdLayout; }
	public KeyListener getKeyListener() { return keyListener; }
	public boolean isDialogOpen() {	return dialogOpen; }
	public boolean isDisplocShowable() { return displocShowable; }
	public EventLog getLog() { return eventLog; }

	/**
	 * Falls back to Country.OT while tax is null, which is the case before the components are
	 * assigned and after onDestroy.
	 */
	public Country getCountry() {
		if (tax == null) return Country.OT;
		return tax.getCountry();
	}
	public FragmentArticle getArticle() { return articleWrapperFragment; }
	public Core getCore() {	return core;}
	public ListView getArtFragLV() { return getArticle().getListView(); }
	public Line getTotalLine() {
		return mTotalLine;
	}
	public Line getPriceLine() { return mPriceLine; }
	public Line getCurrentLine() { return currentLine; }
	/**
	 * Copies the article values into a fixed array of 10; slots past the list size stay null.
	 * Callers rely on there being at most 10 articles.
	 */
	public BigDecimal[] getArtData() {
		BigDecimal[] retval = new BigDecimal[10];
		List<BigDecimal> arts = articleWrapperFragment.getArticles();
        for (int i = 0; i < arts.size(); i++) retval[i] = arts.get(i);
		return retval;
	}
	public ListView getDiscFragLV() { return getDiscountEdit().getListView(); }
	public ListView getTaxFragLV() { return getTaxEdit().getListView(); }
	public Discount getDiscount() { return discount; }
	public Tip getTip() { return tip; }
	public Tax getTax() { return tax; }
	public TottaxLine getTotaltaxLine() { return mTotaltaxLine; }
	/**
	 * Expects the current line's tail view to be a MyEditText; the cast throws for any other view
	 * type.
	 */
	public BigDecimal getTailValue() {
		return ((MyEditText) currentLine.mTailView).getVal();
	}
	public Toolbar getToolbar() { return mToolbar; }
	public ScrollView getScrollView() {	return mScrollView; }
	public Locale getDeviceLocale() { return deviceLocale; }
    public Locale getDisplayLocale() { return displayLocale; }
	/**
	 * Both edit fragments are held by the discount and tax components and set through
	 * attachDiscountEdit and attachTaxEdit, so these getters return whatever was last attached.
	 */
	public FragmentEdit getDiscountEdit() {	return discount.getEditFragment(); }
	public FragmentEdit getTaxEdit() { return tax.getEditRatesFragment(); }

	public boolean isReverse() { return reverse; }

	/**
	 * A locale equal to the current display locale is ignored, so no restart happens. Otherwise
	 * the new display locale is recorded and the app's launch intent is started with
	 * FLAG_ACTIVITY_CLEAR_TOP. The value is saved under mDisplayLocale in onPause, and onCreate
	 * reads it back only while the device locale is unchanged.
	 */
	@Override public void onLocaleChanged (Locale newLocale, String caller) {
		if (displayLocale.equals(newLocale)) return;
		displayLocale = newLocale;
		Crashlytics.setString("state_mDisplayLocale", displayLocale.toString());
		logEvent("UX", "Restart app internal; change disploc to " + displayLocale.toString() + " from", -1, caller);

		Context context = getBaseContext();
		PackageManager packageManager = context.getPackageManager();
		Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	// Misc utilities
	public static void showToast(MainActivity activity, CharSequence text) {
		Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}

	// setters with side effects
	public void setDisplocShowable(boolean showable) { displocShowable = showable; }
	/**
	 * Swaps which line takes input. The carried value is read, before the flag flips, from the
	 * line that is about to become the input, which is the figure it currently shows as output.
	 * For example, with reverse off, price 100 and total 113, turning reverse on makes 113 the
	 * total input. currentLine must already be set, because its input state is cleared first. The
	 * caller string only labels the analytics event.
	 */
	public void setReverseFrom(boolean val, String caller) {
		BigDecimal newInputValue = (reverse ? mPriceLine : mTotalLine).getVal();
		reverse = val;
		Crashlytics.setString("state_mReverse", reverse ? "ON" : "OFF");
		logEvent("UX", "Reverse " + (reverse ? "ON" : "OFF") + " from", -1, caller);
		currentLine.setInputLine(false);
		currentLine = reverse ? mTotalLine : mPriceLine;
		currentLine.setInputLine(true);
		currentLine.setVal(newInputValue);
		updateButtons();

		// The toast appears only after initialization, so restoring reverse from preferences at
		// startup shows nothing.
		if (isReverseMismatched() && initialized) showToast(this, getText(R.string.toast_reverse));
		alignHeadSpacers();
		// refreshCore does nothing before initialization; onRestoreInstanceState calls it itself
		// once it is ready.
		refreshCore();
	}
	/**
	 * Accepts a purchase when developerPayload is still null in this instance, or when the
	 * purchase payload equals the token that upgrade generated.
	 */
	public boolean verifyPurchase(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
		return null == developerPayload || developerPayload.equals(payload);
	}

	public void attachDiscountEdit(FragmentEdit frag) { discount.setEditFragment(frag); }
	public void attachTaxEdit(FragmentEdit fragment) { tax.setEditRatesFragment(fragment); }
	/**
	 * Lets the anonymous layout listeners below unregister themselves from mTopLayout's observer,
	 * so each runs after a single layout pass only.
	 */
	public void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
		mTopLayout.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
	}
	public void setArticle(FragmentArticle f) { articleWrapperFragment = f; }
	public void setDialogOpen(boolean open) { dialogOpen = open;}
	public void setResetPending(boolean resetPending) { this.resetPending = resetPending; }
    public void setGplayChecked(boolean gplayChecked) { this.gplayChecked = gplayChecked; }

	/**
	 * From Lollipop on this uses the overload that takes a theme, passing null; earlier versions
	 * use the single-argument call.
	 */
	public final Drawable getDrawableCompat(int id) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            //noinspection deprecation
            return getResources().getDrawable(id);
		else return getResources().getDrawable(id, null);
	}

	// Event viewers
	public void onArticleButtonClicked(View view) {
		// dialogOpen stops a second article dialog from stacking on repeated taps; it is cleared
		// through setDialogOpen.
		if (dialogOpen) return;
		dialogOpen = true;
		articleWrapperFragment.show(getFragmentManager().beginTransaction(),
                "article_fragment");
	}

	public void onRevButtonClicked(View view) {
		setReverseFrom(!reverse, "button");
	}

	public void onShowTottaxDialog(View view) {
		// Stores the negation of the checkbox state, so a checked box turns the dialog off. The
		// view must be a CheckBox.
		tax.setShowTottaxDialog(!((CheckBox) view).isChecked());
	}

    // Overrides
	@Override public void onCreate(Bundle savedInstanceState) {
		// Order matters here: preferences and migration come before the locale reads, view binding
		// comes before the component is built, and the component comes before
		// onRestoreInstanceState, which needs both the bound lines and the component.
		super.onCreate(savedInstanceState);

        // Refuse to run a debuggable build
		if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			throw new RuntimeException("Release build is debuggable");
		prefs = getSharedPreferences(prefname, MODE_PRIVATE);
		getLog().add("onCreate()");
		// Migration uses apply(), which updates the in-memory preferences at once, so the reads
		// below already see migrated keys.
		migratePreferences();

		// 1) LOCALE INITIALIZATION
		deviceLocale = getResources().getConfiguration().locale;
		// Both saved locales default to the current device locale, so a missing key compares equal
		// to it.
		Locale savedDeviceLocale = parseLocale(prefs.getString("mDeviceLocale",  deviceLocale.toString()));
		Locale savedDisplayLocale = parseLocale(prefs.getString("mDisplayLocale", deviceLocale.toString()));

		// An empty preferences file marks a first run, and then the device locale is used for
		// display. On later runs the saved display locale is kept only if the device locale is the
		// same as the one saved; for example, a saved fr_CA and a current en_US give a display
		// locale of en_US.
		boolean isFirstRun = prefs.getAll().isEmpty();
        boolean isDeviceLocaleConstant = !isFirstRun &&  deviceLocale.equals(savedDeviceLocale);
        boolean isDeviceLocaleChange =   !isFirstRun && !deviceLocale.equals(savedDeviceLocale);
		displayLocale = isDeviceLocaleConstant ? savedDisplayLocale : deviceLocale;

		Crashlytics.setString("state_mDeviceLocale", deviceLocale.toString());
        Crashlytics.setString("state_mDisplayLocale", displayLocale.toString());
		// Shown only when the device locale changed and the previously chosen display locale
		// differed from the old device locale.
		if (isDeviceLocaleChange && !savedDisplayLocale.equals(savedDeviceLocale)) {
			new DevLocChangedDialog().show(getFragmentManager().beginTransaction(),
					"devlocchanged_fragment");
        }

		// 2) USER INTERFACE INITIALIZATION
		helper = new DecimalKeyListener(this);

        // Used in cross-lifecycle methods
		keyListener = new TextKeyListener(TextKeyListener.Capitalize.NONE, false);

		analytics = FirebaseAnalytics.getInstance(this);
		setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);

		// Creates the dagger component
        component = TaxComponent.builder()
                .setModule(new AppModule(this))
                .build();

		// The toolbar comes from the ButterKnife binding above, and its home icon is also the
		// target of the unlock tap gesture.
		setSupportActionBar(mToolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(R.drawable.home_button);
            actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle("");
		}

		// 3) STATE INITIALIZATION
		onRestoreInstanceState(savedInstanceState);

		// During the restore, setUnlocked returns before calling setUpgraded because initialized
		// was still false. So when unlocked was restored as true, this call is forced to true and
		// turns upgraded on; otherwise it stays off until the inventory query finds a verified
		// purchase.
		setUpgraded(false);
		// 4) START BILLING
		mBillingService = new ResponseCodes(this);
		mBillingService.setDebugLogging(!MainApplication.PRODUCTION);
		// The inventory is queried only after setup succeeds; a failed setup leaves upgraded as
		// set above.
		mBillingService.startSetup(new ResponseCodes.SetupFinishedListener() {
			@Override public void onSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					String message = "Problem setting up In-app Billing: " + result;
					return;
				}
				getBilling(MainActivity.this).queryInventory(inventoryListener);
			}
		});
        // initialized is already true at this point, so this recomputes the values and schedules a
        // layout pass.
        refreshAll();
	}

	// Menu
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// Each title gets its first character upper-cased through capitalize, using the default
		// locale.
		getMenuInflater().inflate(R.menu.main, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			item.setTitle(capitalize(item.getTitle().toString()));
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:						// Unlock easter egg
			// Unlock gesture: the first tap stamps firstTapTime, and taps one to six are ignored.
			// From the seventh tap on, if more than 2000 ms have passed since the first tap, the
			// count restarts at 0; otherwise unlocked toggles and setUnlocked resets the count.
			// Seven taps within 1.5 s toggle it, while seven taps spread over 3 s only restart the
			// sequence.
			if (tapCount == 0) firstTapTime = System.currentTimeMillis();
			if (tapCount++ < 6) return true;
			if (System.currentTimeMillis() - firstTapTime > 2000) { tapCount = 0; return true; }
			setUnlocked(!unlocked);
			return true;
		case R.id.menu_item_about:
			logEvent("UX", "About clicked", -1, null);
			new FragmentAbout().show(getFragmentManager().beginTransaction(), "about_fragment");
			return true;
		case R.id.menu_item_selcountry:
			logEvent("UX", "Country changed", -1, null);
			new FragmentCountry().show(getFragmentManager().beginTransaction(), "country_fragment");
			return true;
		case R.id.menu_item_selprov:
			logEvent("UX", "Province changed", -1, null);
			new FragmentProvince().show(getFragmentManager().beginTransaction(), "province_fragment");
			return true;
		case R.id.menu_item_selstate:
			logEvent("UX", "State changed", -1, null);
			new FragmentUsState().show(getFragmentManager().beginTransaction(), "state_fragment");
			return true;
		case R.id.menu_item_dontshowdisploc:
			setDisplocShowable(false);
			return true;
		case R.id.menu_item_editrates:
			if (dialogOpen) return true;
			dialogOpen = true;
			logEvent("UX", "edittaxes from", -1, "menu");
			// Taxable countries other than WORLD open the rate editor directly; all others get the
			// rate choice dialog. dialogOpen is set first so that a second selection is ignored
			// while either dialog is open.
			if (getCountry().isTaxable() && getCountry() != Country.WORLD) {
				getTaxEdit().show(getFragmentManager().beginTransaction(), "editrates_fragment");
			} else {
				new RateChoiceDialog().show(getFragmentManager().beginTransaction(), "dual_fragment");
			}
			return true;
		case R.id.menu_item_facreset:
			// Clears the stored preferences now and marks a reset pending, so onPause skips saving
			// the current state back.
			prefs.edit().clear().apply();
			setResetPending(true);
			return true;
		case R.id.menu_item_forcecrash:
            Crashlytics.getInstance().crash();
			return true;
		case R.id.menu_item_reset:
			reset();
			return true;
		case R.id.menu_item_reverse:
			setReverseFrom(!reverse, "menu");
			return true;
		case R.id.menu_item_rotate:
			int orientation = getResources().getConfiguration().orientation;
			// Orientations other than portrait and landscape count as portrait, so the request
			// then goes to landscape. Otherwise the opposite of the current orientation is
			// requested.
			orientation = orientation != Configuration.ORIENTATION_PORTRAIT && orientation != Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : orientation;
			//noinspection WrongConstant
			setRequestedOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			return true;
		case R.id.menu_item_disploc:
			// Toggles between Canadian French and Canadian English; any other current display
			// locale switches to Canadian French. onLocaleChanged then restarts the app.
			onLocaleChanged((displayLocale.equals(Locale.CANADA_FRENCH) ? Locale.CANADA : Locale.CANADA_FRENCH), "menu");
			return true;
		case R.id.menu_item_roundtaxes:
			tax.setRoundTaxes(!tax.isRoundTaxes(), "menu");
			return true;
		case R.id.menu_item_share:
			logEvent("UX", "Share from", -1, "menu");
			share();
			return true;

		// Requires GPlay
		case R.id.menu_item_donate:
			if (checkPlayServices("donate")) {
				logEvent("UX", "Donate from", -1, "menu");
                // Uses request code 10001, which onActivityResult passes to the billing helper,
                // and sends an empty payload.
                mBillingService.launchPurchase(this, "test_donate_099", 10001, purchaseListener, "");
			}
			return true;
		case R.id.menu_item_rate:
			logEvent("UX", "Rate app from", -1, "menu");
			final String myPackageName = this.getPackageName();
			// The market: URI is tried first, with the web page as a fallback. Each failure is
			// counted in its own silent slot, 14 and 15, and a second failure is swallowed without
			// feedback to the user.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + myPackageName));
				startActivity(intent);
			} catch (ActivityNotFoundException anfe) {
				logSilentEvent("Silent exception", "anfe with market://rateapp from", -1, "menu", 14);
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
					startActivity(intent);
				} catch (ActivityNotFoundException anfe2) {
					logSilentEvent("Silent exception", "anfe with http://rateapp from", -1, "menu", 15);
				}
			}
			return true;
		case R.id.menu_item_upgrade:
			upgrade("menu");
			return true;
		case R.id.menu_item_consume:
			if (checkPlayServices("consume")) {
				// inventory is set only when a query returns, so before that the user sees an
				// alert instead of a consume attempt.
				if (inventory == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogTheme);
					AlertDialog alert = builder.setCancelable(false)
							.setMessage("Error fetching inventory; can't consume.")
							.setPositiveButton("OK", null)
	                        .create();
					alert.show();
					return true;
				}
				Purchase upgradePurchase = inventory.getPurchase("upgrade");
				// Nothing happens when no upgrade purchase is owned.
				if (upgradePurchase != null) mBillingService.consume(upgradePurchase, consumeListener);
			}
			return true;

		// Feature flagging
		case R.id.menu_item_showdecimals:
			setShowDecimals(!showDecimals);
			return true;
		case R.id.menu_item_showtottax:
			tax.setShowTottax(!tax.isShowTottax(), "menu");
			// Calls refreshAll to recompute and re-lay out the screen after the toggle.
			refreshAll();
			return true;
		case R.id.menu_item_simul_disc:
			discount.setAllowSimulFeat(!discount.isAllowSimulFeat(), "menu");
			return true;
		case R.id.menu_item_simul_tax:
			tax.setAllowSimulTaxFrom(!tax.isAllowSimulTax(), "menu");
			refreshAll();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Writes the input and settings to preferences after super.onPause. When a reset is pending,
	 * it returns before anything is written, so the preferences cleared from the menu stay empty.
	 * The versionCode saved here is what migratePreferences compares against on the next start.
	 */
	@Override public void onPause() {
        getLog().add("onPause()");
        super.onPause();

		SharedPreferences.Editor editor = prefs.edit();
		if (isResetPending()) {
			editor.clear();
			return;
		}
		// General
		try {
			editor.putInt("versionCode",
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) { logException("nnfe with getPackageInfo, savePreferences", false); }
		// Stored as a plain decimal string; onRestoreInstanceState parses it back with new
		// BigDecimal and defaults to "0".
		editor.putString("inputText", currentLine.mTailEdit.getVal().toString());
		editor.putString("mDeviceLocale", deviceLocale.toString());
		editor.putString("mDisplayLocale", displayLocale.toString());
		editor.putBoolean("mReverse", reverse);
		editor.putBoolean("mShowDecimals", showDecimals);
		editor.putBoolean("mDisplocShowable", displocShowable);
		// Each component writes its own keys into the same editor, and a single apply below
		// commits them all.
		discount.saveState(editor);
		tip.saveState(editor);
		tax.saveState(editor);
		// Done
		editor.apply();
	}
	/**
	 * Request code 10001 belongs to purchases launched by this class. It goes to the billing
	 * helper first and falls back to default handling only when the helper does not handle it. For
	 * 10002, a cancelled result shows a toast and finishes the activity.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String message = "onActivityResult(" + requestCode + "," + resultCode + "," + data;
		switch (requestCode) {
		case 10001:  // Pass on the activity result to the helper for handling
			ResponseCodes billingService = mBillingService;
			if (billingService == null) return;
            if (!billingService.handleActivityResult(requestCode, resultCode, data)) {
				// not handled by the billing helper, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			}
			break;
		case 10002:
			if (resultCode == RESULT_CANCELED) {
				showToast(this, getText(R.string.toast_gplay_install));
				this.finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		// Responsive to state
		menu.findItem(R.id.menu_item_selprov).setVisible((getCountry() == Country.CA));
		menu.findItem(R.id.menu_item_selstate).setVisible((getCountry() == Country.US));
		menu.findItem(R.id.menu_item_debug).setVisible(!MainApplication.PRODUCTION);
		menu.findItem(R.id.menu_item_simul_disc).setVisible(discount.getCount() > 1);
		menu.findItem(R.id.menu_item_simul_tax).setVisible(tax.getCount() > 1 && getCountry() != Country.CA);
		menu.findItem(R.id.menu_item_upgrade).setVisible(!upgraded);
		menu.findItem(R.id.menu_item_showtottax).setVisible(tax.getCount() > 1);
		menu.findItem(R.id.menu_item_roundtaxes).setVisible(tax.getProv() == Province.SK);

		// The reverse item shows the mismatch, not the raw reverse flag.
		menu.findItem(R.id.menu_item_reverse).setChecked(isReverseMismatched());
		menu.findItem(R.id.menu_item_showdecimals).setChecked(showDecimals);
		menu.findItem(R.id.menu_item_showtottax).setChecked(tax.isShowTottax());
		menu.findItem(R.id.menu_item_simul_disc).setChecked(discount.isAllowSimulFeat());
		menu.findItem(R.id.menu_item_simul_tax).setChecked(tax.isAllowSimulTax());
		menu.findItem(R.id.menu_item_roundtaxes).setChecked(tax.isRoundTaxes());

		// Titles append the current country, province or state in parentheses; a NOTSET value adds
		// nothing.
		menu.findItem(R.id.menu_item_selcountry).setTitle(getString(R.string.mn_changecountry) + " (" + tax.getCountry() + ")");
		String prov = tax.getProv() == Province.NOTSET ? "" : " (" + tax.getProv().toString() + ")";
		menu.findItem(R.id.menu_item_selprov).setTitle(getString(R.string.mn_changeprovince) + prov);
		String state = tax.getState() == State.NOTSET ? "" : " (" + tax.getState().toString() + ")";
		menu.findItem(R.id.menu_item_selstate).setTitle(getString(R.string.mn_changestate) + state);

		// The display-locale item shows only on devices set to Canadian French, and it is checked
		// while the display is not French.
		if (deviceLocale != null && displayLocale != null) {
			boolean isFrench = deviceLocale.equals(Locale.CANADA_FRENCH);
			menu.findItem(R.id.menu_item_disploc).setVisible(isFrench);
			menu.findItem(R.id.menu_item_disploc).setChecked(!displayLocale.equals(Locale.CANADA_FRENCH));
		} else {
			menu.findItem(R.id.menu_item_disploc).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Called directly from onCreate with the same bundle, and again by the framework on
	 * re-creation; the initialized flag makes any call after the first do nothing. The bundle is
	 * never read, because all restored values come from preferences.
	 */
	@Override public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (initialized) return;

		// 3b) UI INITIALIZATION
		mPriceLine.mTailShow.setOnClickListener(toggleClickListener);
		mTotalLine.mTailShow.setOnClickListener(toggleClickListener);

		// 3c) CORE INITIALIZATION
        discount = component.getDiscount();
        tip = component.getTip();
		tax = component.getTax();
		core = component.getCore();
		tip.setVisible(false);

		// 3d) PREFERENCE SETTINGS INITIALIZATION
		setDisplocShowable(prefs.getBoolean("mDisplocShowable", true));
		setUnlocked(prefs.getBoolean("mUnlocked", false));
		// Must be set before setReverseFrom, which clears this line's input state and then picks
		// the price or total line.
		currentLine = mPriceLine;
		// Runs while initialized is still false, so its toast, its analytics event and its core
		// refresh are all skipped.
		setReverseFrom(prefs.getBoolean("mReverse", false), "init");
		// A stored value that is not a valid decimal throws NumberFormatException here.
		BigDecimal val = new BigDecimal(prefs.getString("inputText", "0"));
		currentLine.setVal(val);
		setShowDecimals(prefs.getBoolean("mShowDecimals", false));

		// 3e) EDIT FRAGMENTS INITIALIZATION
		articleWrapperFragment = new FragmentArticle();

		// From here on, logging, toasts and refreshes take effect, and refreshCore computes the
		// first result.
		initialized = true;
		refreshCore();
	}
	/**
	 * Nothing extra goes into the bundle; state is kept through preferences in onPause instead.
	 */
	@Override public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override public void onStart() {
		getLog().add("onStart()");
        super.onStart();
	}
	@Override public void onStop() {
		getLog().add("onStop()");
        super.onStop();
	}
	@Override public void onResume() {
		getLog().add("onResume()");
        super.onResume();

		// Reports line counts to analytics; logEvent works here because onCreate has already
		// completed initialization.
		if (getCountry() == Country.US) {
			logEvent("State", "numtaxes now       ", tax.getCount(), Integer.toString(tax.getCount()));
			logEvent("State", "numtaxes !zero now ", tax.countLines(), Integer.toString(tax.countLines()));
			logEvent("State", "numtaxes active now", tax.countActiveLines(), Integer.toString(tax.countActiveLines()));
		}
        logEvent("State", "numdiscs now       ", discount.getCount(), Integer.toString(discount.getCount()));
		logEvent("State", "numdiscs !zero now ", discount.countNonZeroRates(), Integer.toString(discount.countNonZeroRates()));
		logEvent("State", "numdiscs active now", discount.countActive(), Integer.toString(discount.countActive()));

		// Daily reset of silent events counters
		calendar.setTimeInMillis(System.currentTimeMillis());
		int dayOfYearCurrent = calendar.get(Calendar.DAY_OF_YEAR);
		if (dayOfYearCurrent != dayOfYear) {
			dayOfYear = dayOfYearCurrent;
			for (int i = 0; i < silentCounts.length; i++) silentCounts[i] = 0;
		}
	}
	/**
	 * References are dropped before super.onDestroy, and billing is disposed after it. getLog and
	 * the component getters return null from then on.
	 */
	@Override public void onDestroy() {
		getLog().add("onDestroy()");

		// Free memory references
		discount = null;
		tip = null;
		tax = null;
		core = null;
		keyListener = null;
		helper = null;
		eventLog = null;
		articleWrapperFragment = null;

		// Butterknife
        unbinder.unbind();

		super.onDestroy();

		ResponseCodes billingService = mBillingService;
		if (billingService != null) billingService.dispose();
        mBillingService = null;
	}

	// Subclasses
    public class SilentException extends Exception { }
	/**
	 * Keeps the last 64 events as crash-report keys. Each key is the event's timestamp in
	 * milliseconds, and its value is the padded sequence number followed by the text.
	 */
	public class EventLog {
		// Each event is stored under a timestamp key; once the buffer wraps, the oldest key is cleared
		public void add(String eventString) {
			// count & 63 cycles the slot through 0 to 63; event 70, for example, lands in slot 6.
			// Once count passes 63, the key left in that slot by event 6 is cleared first, so at
			// most 64 keys exist at a time.
			int      eventIndex  = (count  & 63);
			if (count > 63) Crashlytics.setString(entries[eventIndex], null);
			String timestamp = Long.toString(System.currentTimeMillis());
			entries[eventIndex] = timestamp;

			// %5d pads the sequence number to five characters, for example "   42 onPause()".
			String event = String.format("%5d %s", count, eventString);
			Crashlytics.setString(entries[eventIndex], event);
			count++;
		}

		/**
		 * Holds the timestamp key used in each slot, which is needed to clear that key when the
		 * buffer wraps.
		 */
		public String[] entries = new String[64];
		public int      count;
	}
	/**
	 * Builds a random token from 130 bits written in base 32, so it has at most 26 characters;
	 * upgrade uses it as the purchase payload.
	 */
	public final class PayloadGenerator {
		@SuppressLint("TrulyRandom") public SecureRandom random = new SecureRandom();
		public String nextToken() { return new BigInteger(130, random).toString(32);	}
	}
	/**
	 * Attached to both lines' mTailShow views. It flips reverse unless the clicked view is the
	 * current line's mTailView.
	 */
	public View.OnClickListener toggleClickListener = new View.OnClickListener() {	// Click toggler line
		@Override public void onClick(View v) {
			if (v != currentLine.mTailView)
				setReverseFrom(!isReverse(), "listener");
		} };
    /**
     * The view must be a MyEditText; it is made focusable before focus is requested.
     */
    public View.OnClickListener focusClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			MyEditText editText = (MyEditText) v;
			editText.setMyFocusable(true);
			editText.requestFocus();
        } };

	// Static setters
	public static Inventory setInventory(MainActivity X, Inventory inv) { X.inventory = inv; return inv;  }

	// Static getters
	public static Inventory getInventory(MainActivity X) { return X.inventory; }
	public static ResponseCodes getBilling(MainActivity X) { return X.mBillingService; }

	/**
	 * Sizes the two head spacers so that each title plus its spacer spans the same width.
	 */
	public final void alignHeadSpacers() {
		Resources resources = getResources();
		int buttonWidth = 0;
		try {
			// The cast binds before the shift, so this is the button dimension in whole pixels,
			// doubled. If the lookup throws, the width stays 0.
			buttonWidth = (int) resources.getDimension(R.dimen.artrev_button_width) << 1;
		} catch (Exception e) { }
		TextView priceTitle = mPriceLine.getHeadTitle();
		TextView totalTitle = mTotalLine.getHeadTitle();

		int priceTitleWidth = priceTitle.getWidth();
		int totalTitleWidth = totalTitle.getWidth();
		int inputWidth = mPriceLine.getWidth();
		int leftWidth = Math.max(priceTitleWidth, totalTitleWidth);
		int middleWidth = Math.round(inputWidth - leftWidth - buttonWidth);
		// rightWidth works out to leftWidth, the wider title. Titles of 120 and 100, for example,
		// give spacers of 0 and 20. Before layout, every width is 0 and so are both spacers.
		int rightWidth = inputWidth - middleWidth - buttonWidth;

		mPriceLine.getSpacer().setWidth(rightWidth-priceTitleWidth);
		mTotalLine.getSpacer().setWidth(rightWidth-totalTitleWidth);
	}

	/**
	 * The layouts are null until the titles have been laid out, and then nothing is checked. An
	 * ellipsized first line on either head is counted in silent slot 13, and outside production it
	 * throws. The components then run their own checks.
	 */
	public void checkEllipsis() {
		Layout priceLayout = mPriceLine.getHeadTitle().getLayout();
		Layout totalLayout = mTotalLine.getHeadTitle().getLayout();

		if (priceLayout == null || totalLayout == null) return;
		if (priceLayout.getEllipsisCount(0) > 0 || totalLayout.getEllipsisCount(0) > 0) {
			logSilentEvent("Silent exception", "price/total head ellipsized", -1, null, 13);
			if (!MainApplication.PRODUCTION) throw new RuntimeException("price/total head ellipsized");
		}
		discount.checkHeadEllipsis();
		tip.checkHeadEllipsis();
		tax.checkHeadEllipsis();
		core.checkSubtotalEllipsis();
	}
	/**
	 * Realigns the head widths and, outside production, checks for ellipsized heads
	 * after the next layout pass.
	 */
	public final void refreshLayout() {
		// Aligns the heads now. The ellipsis check waits for a fresh layout pass, because widths
		// are only final after one.
		alignHeadSpacers();
		discount.equalizeHeadWidths();
		tax.equalizeHeadWidths();

		// No ellipsize checking in production
		if (MainApplication.PRODUCTION) return;

		mTopLayout.invalidate();
		mTopLayout.requestLayout();
		ViewTreeObserver vto = mTopLayout.getViewTreeObserver();
		// A one-shot listener: it removes itself first, so checkEllipsis runs only after the next
		// layout and works on measured sizes.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				removeLayoutListener(this);
				checkEllipsis();
			}
		});
	}
	// Re-lays out the top layout and adjusts it for the keyboard afterwards
	public void refreshTopLayout() {
		// Same one-shot pattern as refreshLayout, but after the pass only the keyboard adjustment
		// runs.
		mTopLayout.invalidate();
		mTopLayout.requestLayout();
		mTopLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				removeLayoutListener(this);
				mTopLayout.adjustLayoutForKeyboard();
			}
		});
	}
    public void refreshCore() {
        // core is assigned only in onRestoreInstanceState, so nothing happens before then.
        if (!initialized) return;

        core.update();
    }
    public void refreshAll() {
		// Recomputes the values, then requests a layout. Once that layout has run, it realigns the
		// heads and adjusts for the keyboard. The click on the current tail edit runs right away,
		// before that layout pass.
		if (!initialized) return;
		refreshCore();
		// Force refresh of layout, typically after procedure that affects heights
		mTopLayout.invalidate();
		mTopLayout.requestLayout();
		ViewTreeObserver vto = mTopLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override public void onGlobalLayout() {
				removeLayoutListener(this);
				refreshLayout();
				mTopLayout.adjustLayoutForKeyboard();
			}

		});
		// Update current line
		currentLine.mTailEdit.callOnClick();
	}
	/**
	 * The tax line is the total line in taxable countries and the price line otherwise. When the
	 * direction is mismatched, the article button moves from the tax line to the gross line. The
	 * reverse button is always shown only on the gross line, with the selected icon while
	 * mismatched.
	 */
	public void updateButtons() {
		Line taxLine = getCountry().isTaxable() ? mTotalLine : mPriceLine;
		Line grossLine = getCountry().isTaxable() ? mPriceLine : mTotalLine;

		taxLine.getArtButton().setVisibility(isReverseMismatched() ? View.INVISIBLE : View.VISIBLE);
		grossLine.getArtButton().setVisibility(isReverseMismatched() ? View.VISIBLE : View.INVISIBLE);

		taxLine.getRevButton().setVisibility(View.INVISIBLE);
		grossLine.getRevButton().setVisibility(View.VISIBLE);
		int id = isReverseMismatched() ?
				R.drawable.ic_cancelreverse_selected : R.drawable.ic_cancelreverse_not_selected;
		grossLine.getRevButton().setImageDrawable(getDrawableCompat(id));
	}

	// Capitalizes the first character
	public final String capitalize(String inputString) {
		// Null and empty strings are returned unchanged; upper-casing uses the default locale.
		if (inputString == null || inputString.length() == 0) return inputString;
		return inputString.substring(0, 1).toUpperCase() + inputString.substring(1);
	}

	public void logEvent(String category, String action, int value, CharSequence label) {
		// Skip if object properties are nullptr
		if (!initialized) return;

		String loggerString = category + "; " + action;

		Bundle bundle = new Bundle();
		bundle.putString("category", category);
		bundle.putString("action", action);
		// -1 means no value and null means no label. For example, logEvent("UX", "Reverse ON
		// from", -1, "menu") sends the category, action and label but no value.
		if (value  != -1) bundle.putInt("value", value);
		if (label != null) bundle.putString("label", label.toString());
		getLog().add(loggerString);
		// Events in the "Silent exception" category also record a non-fatal report typed
		// SilentException, on top of the analytics event.
		if (category.equals("Silent exception")) Crashlytics.logException(new SilentException());
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
    public void logSilentEvent(@SuppressWarnings("SameParameterValue") String category, String action, int value,
                                   CharSequence label, int silentsIndex) {
        // Valid indexes run from 0 to 22; any larger index throws.
        if (silentsIndex >= silentCounts.length) throw new RuntimeException("unknown silent exception");

		// Throttle silent exception reports
        if (silentCounts[silentsIndex] == 5) {
            silentCounts[silentsIndex]++;
            logSilentEvent("Silent exception", "cap reached for silent exc #" + silentsIndex, -1, null, 0);
        } if (silentCounts[silentsIndex] > 5) { return; }

        // If cap not reached, proceed
        silentCounts[silentsIndex]++;
        logEvent(category, action, value, label);

    }
	/**
	 * Adds the message to the event log, records a non-fatal SilentException and sends an
	 * analytics event whose "fatal" field is "Yes" when toBeCaught is true. Nothing happens before
	 * initialization, so failures during onCreate's migration and locale parsing are not recorded.
	 */
	public void logException(String exception, boolean toBeCaught) {
		// Skip if object properties are nullptr
		if (!initialized) return;
		getLog().add("Exception: " + exception);
		Crashlytics.logException(new SilentException());

		Bundle bundle = new Bundle();
		bundle.putString("exception", exception);
		String isFatalString = toBeCaught ? "Yes" : "No";
		bundle.putString("fatal", isFatalString);
		analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}
	public final void migratePreferences() {
		try {
			int versionCode = getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionCode;
			// The stored versionCode defaults to the running one, so a fresh install or an
			// unchanged version skips all steps. Steps run by threshold in one editor; a stored 6
			// with a running 11, for example, applies both the 7 and the 11 step.
			int installedVersionCode = prefs.getInt("versionCode", versionCode);

			if (installedVersionCode != versionCode) {
				SharedPreferences.Editor editor = prefs.edit();

				// Versions before 5 start from a clean state
				if (installedVersionCode < 5) editor.clear();
				if (installedVersionCode < 7 && versionCode >= 7) {
					String rate = Integer.toString(prefs.getInt("mProgress", 0));
					boolean activatedState = prefs.getBoolean("isActive", false);

					editor.remove("mProgress");
					editor.remove("isActive");
					editor.putString("mDiscHead0", getString(R.string.discount_row));
					// Converts the old integer percentage to a fraction; mProgress 15, for
					// example, becomes a rate of 0.15 on the first discount line.
					editor.putString("mDiscRate0", new BigDecimal(rate).divide(Line.ONEHUNDRED, Line.MC).toString());
					editor.putBoolean("mDiscActive0", activatedState);

					// If pref error
					if (prefs.getString("mCountry", "").equals("NOT_SET"))
                        editor.remove("mCountry");
					if (prefs.getString("mProv", "").equals("NOT_SET"))
                        editor.remove("mProv");

					setGplayChecked(true);
				}
				// The old compound settings carry over to the simultaneous-feature keys, while
				// simultaneous taxes are turned on and their dialog is turned off.
				if (installedVersionCode < 11 && versionCode >= 11) {
					editor.putBoolean("mAllowSimulTax", true);
					editor.putBoolean("mShowSimulTaxDialog", false);
					boolean allowCmpd = prefs.getBoolean("mAllowCmpd", false);
					boolean showCmpdDialog = prefs.getBoolean("mShowCmpdDialog", true);
					editor.remove("mAllowCmpd");
					editor.remove("mShowCmpdDialog");

					editor.putBoolean("mAllowSimulFeat", allowCmpd);
					editor.putBoolean("mShowSimulFeatDialog", showCmpdDialog);
				}
				editor.apply();
			}
        } catch (PackageManager.NameNotFoundException nnfe) {
			logException("nnfe with getPackageInfo, onCreate", false);
		}
	}
	public void setShowDecimals(boolean val) {
		showDecimals = val;
		String onoff =  showDecimals ? "ON" : "OFF";
		logEvent("UX", "showdecimals " + onoff, -1, null);
		Crashlytics.setString("state_mShowDecimals", onoff);

		if (showDecimals && initialized) {showToast(this, getString(R.string.toast_show_decimals)); }

        // Four places when decimals are shown, otherwise two; every displayed line and component
        // gets the same scale.
        int scale = showDecimals ? 4 : 2;
		mPriceLine.setScale(scale);
		discount.setScale(scale);
		tax.setScale(scale);
		mTotalLine.setScale(scale);
		refreshCore();

		// Before initialization refreshCore does nothing, so the current line re-applies its own
		// value after the scale change.
		if (!initialized) currentLine.setVal(currentLine.getVal());

	}
	public void setUnlocked(boolean val) {
		// An unchanged value returns early. Before initialization only the flag and its
		// crash-report key are set; afterwards the change also forces upgraded to match, resets
		// the tap count and shows a dialog.
		if (unlocked == val) return;
		unlocked = val;
		String onoff = unlocked ? "ON" : "OFF";
		Crashlytics.setString("state_mUnlocked", onoff);
		logEvent("UX", "Unlocked " + onoff, -1, null);

		if (!initialized) return;
		setUpgraded(unlocked);
		tapCount = 0;
		new VersionChangeDialog().show(getFragmentManager().beginTransaction(),
                "locked_fragment");
	}
	public void setUpgraded(boolean val) {
		// Unlocked forces the value to true, and an unchanged value returns early.
		if (unlocked) val = true;
		if (upgraded == val) return;
		upgraded = val;
		String onoff = upgraded ? "ON" : "OFF";
		getLog().add("Upgrade completed internally " + onoff);
		Crashlytics.setString("state_mUpgrade", onoff);

		invalidateOptionsMenu();

		// A change requires the discount and tax edit fragments to be attached and the article
		// fragment to exist, because their footers are updated directly.
		getDiscountEdit().updateFooterVisibility();
		getTaxEdit().updateFooterVisibility();
		getArticle().updateFooterVisibility();
		refreshAll();
	}
	// Business logic
	public void share() {
		List<LabeledIntent> intentList = new ArrayList<>();
		String subject = getString(R.string.app_name) + getString(R.string.share_mantra);
		String body = getString(R.string.share_intro) + "\n\n" +
				getString(R.string.share_msg) + subject + ": \n\n" +
				getString(R.string.share_link) + "\n\n" +
				getString(R.string.share_email_end);
		// Messaging targets get the body with its newlines removed; "a\n\nb", for example, becomes
		// "ab".
		String bodyNoNewlines = body.replaceAll("\n", "");

		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("message/rfc822");
		email.putExtra(Intent.EXTRA_SUBJECT, subject);
		email.putExtra(Intent.EXTRA_TEXT, body);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);

		// Packages are matched by a substring of the package name. An email package becomes the
		// target of the base email intent, while each package in the listed group gets its own
		// explicit intent carrying text suited to it.
		for (ResolveInfo info : resInfo) {
			String packageName = info.activityInfo.packageName;
			if (packageName.contains("android.email")) { email.setPackage(packageName);
			} else if (packageName.contains("twitter") ||
					   packageName.contains("facebook") ||
					   packageName.contains("mms") ||
					   packageName.contains("android.apps.plus") ||
					   packageName.contains("android.gm")) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.setComponent(new ComponentName(packageName,
                        info.activityInfo.name));

				// Packages containing android.gm get the subject and full body as mail, facebook
				// packages get only the full link, and the rest get the flattened body.
				if (packageName.contains("android.gm")) {
                    shareIntent.setType("message/rfc822");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					shareIntent.putExtra(Intent.EXTRA_TEXT, body);
				} else if (packageName.contains("facebook")) {
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_link_full));
				} else {
					shareIntent.putExtra(Intent.EXTRA_TEXT, bodyNoNewlines);
				}

				intentList.add(new LabeledIntent(shareIntent, packageName, info.loadLabel(pm), info
                        .icon));
			}
		}

		// If no app detected, offer to message anyway
        if (intentList.size() == 0) {
			new ShareNoActionDialog().show(getFragmentManager().beginTransaction(), "sharemsg_fragment");
			return;
		}

		// The email intent is the chooser's main target, and the labeled intents appear alongside
		// it as extra choices.
		Intent chooser = Intent.createChooser(email, getString(R.string.share_title));
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList
                .toArray(new LabeledIntent[intentList.size()]));
		startActivity(chooser);
	}
	public void reset() {
		tax.clearAll();
		tax.reloadSettings();
		// Canada gets no generated tax lines. The US gets three active lines with fixed rates at
		// positions 0 to 2, and any other country gets one inactive zero-rate line.
		if (getCountry() != Country.CA) { // Only generate lines if needed
            if (getCountry() == Country.US) {
				tax.addTaxLine(getText(R.string.tax_row), new BigDecimal("0.01111"), true, 0);
				tax.addTaxLine(getText(R.string.tax_row), new BigDecimal("0.02222"), true, 1);
				tax.addTaxLine(getText(R.string.tax_row), new BigDecimal("0.03333"), true, 2);
			}	else tax.addTaxLine(getText(R.string.tax_row), BigDecimal.ZERO, false, 0);
		}
		tax.fixZeroRateHead();

		discount.reset();
		// The discount section shows only for non-taxable countries, and it gets a single active
		// line at rate 0.5.
		discount.setVisible(!getCountry().isTaxable());
		discount.addLine(getText(R.string.discount_row), new BigDecimal("0.5"), true, 0);
		discount.refresh();

		tip.setVisible(false);

		setDisplocShowable(false);
		// Forces four-decimal display and non-reverse entry through their setters, so their
		// logging and refresh side effects happen too.
		if (!showDecimals) setShowDecimals(true);
		if (reverse) setReverseFrom(false, "reset");

		// Formats a fixed value in the display locale with exactly four fraction digits, no
		// grouping and half-up rounding, and puts it into the price input using that locale's
		// decimal separator.
		DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance(getDisplayLocale());
		format.setRoundingMode(RoundingMode.HALF_UP);
		format.setGroupingUsed(false);
		format.setMinimumFractionDigits(4);
		format.setMaximumFractionDigits(4);
		String inputValue = format.format(new BigDecimal("25364762565266836586686648.5930"));
		mPriceLine.mTailEdit.setText(inputValue);
		refreshAll();
	}
    public final Locale parseLocale(String inputString) {
        // Null input returns null rather than the Locale.US fallback.
        if (inputString == null) return null;
        String logString;
        Locale retval = Locale.US;

        int len = inputString.length();
        // Only lengths 2, 5 and 7 or more can be valid. "fr" gives language fr, "fr_CA" gives
        // language fr and country CA, "en__POSIX" gives language en with variant POSIX, and
        // "fr_CA_x1" adds variant x1. Anything else, such as length 6 or an uppercase language
        // code, is logged and returns Locale.US.
        if (len == 2 || len == 5 || len >= 7) {
            char ch0 = inputString.charAt(0);
            char ch1 = inputString.charAt(1);
            if (ch0 >= 'a' && ch0 <= 'z' && ch1 >= 'a' && ch1 <= 'z') {
                if (len == 2) return new Locale(inputString, "");
                else if (inputString.charAt(2) != '_') {
                    logString = "Invalid locale format: ";
                } else {
                    char ch3 = inputString.charAt(3);
                    if (ch3 == '_') return new Locale(inputString.substring(0, 2), "",
                            inputString.substring(4));
                    else {
                        char ch4 = inputString.charAt(4);
                        if (ch3 >= 'A' && ch3 <= 'Z' && ch4 >= 'A' && ch4 <= 'Z') {
                            if (len == 5) return new Locale(inputString.substring(0, 2),
                                    inputString.substring(3, 5));
                            else if (inputString.charAt(5) == '_') return new Locale(
                                    inputString.substring(0, 2), inputString.substring(3, 5),
                                    inputString.substring(6));
                            else {
                                logString = "Invalid locale format: ";
								}
							} else {
                            logString = "Invalid locale format: ";
							}
						}
					}
            } else {
                logString = "Invalid locale format: ";
                }
			}
		else {
            logString = "Invalid locale format: ";
			}

		logException(logString + inputString, false);
		return retval;
	}
	// IAB methods
	@SuppressWarnings("HardCodedStringLiteral")
    public void upgrade(String caller) {
		// Nothing is launched when Play services are unavailable. Each attempt stores a fresh
		// payload in developerPayload, which verifyPurchase compares with the purchase result.
		if (checkPlayServices("upgrade from " + caller)) {
			logEvent("UX", "Upgrade by user from", -1, caller);
			developerPayload = new PayloadGenerator().nextToken();
            mBillingService.launchPurchase(this, "upgrade", 10001,
                    purchaseListener, developerPayload);
        }
    }
	// IAB getters
	@SuppressWarnings("HardCodedStringLiteral")
    public boolean checkPlayServices(String caller) {
        // Returns true only when Play services report SUCCESS. Otherwise a user-resolvable error
        // opens GooglePlayDialog, any other error shows a toast, and the failure is logged with
        // the caller label.
        GoogleApiAvailability gapi = GoogleApiAvailability.getInstance();
        if (gapi == null) return false;
        int result = gapi.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {
            if (gapi.isUserResolvableError(result)) {
                new GooglePlayDialog().show(getFragmentManager().beginTransaction(),
                        "gplaynotok_fragment");
            } else {
                showToast(this, getText(R.string.toast_gplay_error));
            }
            logEvent("Internal", "checkPlayServices failed for", -1, caller);
            return false;
        } else {
            return true;
        }
    }
}
