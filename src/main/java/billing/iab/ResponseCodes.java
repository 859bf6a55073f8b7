/*
 * Drives in-app billing of inapp items through the store's billing service with API version 3.
 * startSetup binds to the service and keeps it only when billing is supported. readPurchases,
 * launchPurchase and consume then use that held service, and each one reports an IabResult built
 * by result() to its listener. launchPurchase stores a listener and request code, and
 * handleActivityResult completes that pending flow once it receives the forwarded activity result.
 * dispose unbinds and clears all of this shared state.
 */
package billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * The in-app billing helper: binds to the store's billing service and runs setup, the inventory
 * query, the purchase flow and consumption, reporting each to its listener on the calling thread.
 * Without a billing service every call reports BILLING_UNAVAILABLE.
 */
public class ResponseCodes {

  // Billing service response codes
  public static final int OK = 0;
  /**
   * Also the answer whenever no billing service is held, binding fails or the binder gives no
   * interface.
   */
  public static final int BILLING_UNAVAILABLE = 3;
  // Helper error codes
  public static final int REMOTE_EXCEPTION = -1001;
  /**
   * Reported when purchase data is missing or is not a JSON object, or when an OK activity result
   * carries no intent.
   */
  public static final int BAD_RESPONSE = -1002;
  public static final int SEND_INTENT_FAILED = -1004;
  /**
   * Reported for any activity result other than RESULT_OK, not only for an explicit cancel.
   */
  public static final int USER_CANCELLED = -1005;

  public static final String ITEM_TYPE_INAPP = "inapp";
  public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
  public static final String VENDING_PACKAGE = "com.android.vending";
  public static final int API_VERSION = 3;

  /**
   * Indexed by response code 0 to 8, so the order must match the codes; describe() relies on that.
   */
  public static final String[] DESCRIPTIONS = {"OK", "User canceled", "Service unavailable", "Billing unavailable",
          "Item unavailable", "Developer error", "Error", "Item already owned", "Item not owned"};

  public interface SetupFinishedListener { void onSetupFinished(IabResult result); }
  public interface InventoryListener { void onInventoryQueried(IabResult result, Inventory inv); }
  public interface PurchaseFinishedListener { void onPurchaseFinished(IabResult result, Purchase purchase); }
  public interface ConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

  public Context context;
  public boolean debugLogging;
  public ServiceConnection connection;
  public IInAppBillingService service;   // null until set up, and without a billing service
  /**
   * Compared in handleActivityResult; it holds 0 until a purchase is launched.
   */
  public int requestCode;
  public PurchaseFinishedListener purchaseListener;   // the purchase flow awaiting its activity result

  /**
   * Only the application context is kept, so an activity passed in is not held by the helper.
   */
  public ResponseCodes(Context ctx) { this.context = ctx.getApplicationContext(); }

  public void setDebugLogging(boolean enable) { debugLogging = enable; }

  /**
   * Codes 0 to 8 come from the table, for example 7 gives "7:Item already owned". The four
   * negative helper codes have their own text, and any other code, such as 9 or -7, gives
   * "code:Unknown".
   */
  public static String describe(int code) {
      if (code >= 0 && code < DESCRIPTIONS.length) return code + ":" + DESCRIPTIONS[code];
      switch (code) {
      case REMOTE_EXCEPTION:   return code + ":Remote exception";
      case BAD_RESPONSE:       return code + ":Bad response received";
      case SEND_INTENT_FAILED: return code + ":Send intent failed";
      case USER_CANCELLED:     return code + ":User cancelled";
      default:                 return code + ":Unknown";
      }
  }

  /**
   * Setup completes later, in onServiceConnected; only a failed bindService reports to the
   * listener straight away.
   */
  public void startSetup(final SetupFinishedListener listener) {
      connection = new ServiceConnection() {
          @Override public void onServiceConnected(ComponentName name, IBinder binder) {
              // The check also covers a connection that a later startSetup has replaced, so a
              // stale bind cannot install its service.
              if (connection != this) return;   // disposed meanwhile
              IInAppBillingService s = IInAppBillingService.Stub.asInterface(binder);
              // Starts as unavailable, so a null interface reports BILLING_UNAVAILABLE without any
              // remote call.
              int response = BILLING_UNAVAILABLE;
              try {
                  if (s != null) response = s.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
              } catch (RemoteException e) {
                  response = REMOTE_EXCEPTION;
              }
              // Only a service that supports billing is stored; with any other code, later calls
              // keep answering from whatever service was held before.
              if (response == OK) service = s;
              listener.onSetupFinished(result(response, "Setting up in-app billing"));
          }
          // Until a new setup connects, later calls see no service and answer BILLING_UNAVAILABLE.
          @Override public void onServiceDisconnected(ComponentName name) { service = null; }
      };
      // setPackage limits the bind to the store's package.
      Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
      if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
          // Cleared so that dispose() does not try to unbind a connection that was never bound.
          connection = null;
          listener.onSetupFinished(result(BILLING_UNAVAILABLE, "Billing service unavailable on device"));
      }
  }

  /**
   * Runs on the calling thread. The listener always receives the inventory, which may be partly
   * filled when parsing stops midway.
   */
  public void queryInventory(InventoryListener listener) {
      Inventory inv = new Inventory();
      listener.onInventoryQueried(readPurchases(inv), inv);
  }

  /**
   * Reads all owned inapp purchases from a single getPurchases call, made with a null continuation
   * token.
   */
  public IabResult readPurchases(Inventory inv) {
      if (service == null) return result(BILLING_UNAVAILABLE, "Billing not set up");
      try {
          Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
          // A bundle without RESPONSE_CODE counts as OK; see responseOf.
          int response = responseOf(owned);
          if (response != OK) return result(response, "Querying owned items");
          ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
          // The first purchase whose JSON fails to parse stops the loop. Purchases added before it
          // stay in inv, and the result becomes BAD_RESPONSE.
          for (String json : data) inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, json));
          return result(OK, "Inventory refreshed");
      } catch (RemoteException e) {
          return result(REMOTE_EXCEPTION, "Querying owned items");
      } catch (JSONException e) {
          return result(BAD_RESPONSE, "Bad purchase data");
      }
  }

  /**
   * Every failure is reported at once with a null purchase. On success nothing is reported here,
   * because the outcome arrives later through handleActivityResult.
   */
  public void launchPurchase(Activity act, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
      if (service == null) { listener.onPurchaseFinished(result(BILLING_UNAVAILABLE, "Billing not set up"), null); return; }
      try {
          Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
          int response = responseOf(buy);
          if (response != OK) { listener.onPurchaseFinished(result(response, "Unable to buy " + sku), null); return; }
          PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
          // Both are stored before the intent starts, so handleActivityResult can recognise this
          // flow and answer it.
          this.requestCode = requestCode;
          this.purchaseListener = listener;
          // The fill-in intent is empty and all flag arguments are 0; the outcome comes back
          // through the activity's result.
          act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
      } catch (RemoteException e) {
          listener.onPurchaseFinished(result(REMOTE_EXCEPTION, "Buying " + sku), null);
      } catch (IntentSender.SendIntentException e) {
          // The listener was already stored, so it is cleared; otherwise a later result with the
          // same request code would reach it.
          purchaseListener = null;
          listener.onPurchaseFinished(result(SEND_INTENT_FAILED, "Buying " + sku), null);
      }
  }

  /** Returns false when the result isn't the purchase flow's. */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
      // Also refuses when no flow is pending, so the same result delivered a second time is not
      // reported twice.
      if (requestCode != this.requestCode || purchaseListener == null) return false;
      PurchaseFinishedListener listener = purchaseListener;
      // Cleared before the callback runs, so a listener that starts another purchase inside the
      // callback keeps its new registration.
      purchaseListener = null;
      String json = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
      // Any resultCode other than RESULT_OK gives USER_CANCELLED whatever the data. RESULT_OK with
      // a null intent gives BAD_RESPONSE. Otherwise the intent's RESPONSE_CODE is used, and a
      // missing code means OK.
      int response = resultCode != Activity.RESULT_OK ? USER_CANCELLED : data == null ? BAD_RESPONSE : responseOf(data.getExtras());
      // An OK answer without purchase data cannot build a Purchase, so it is reported as
      // BAD_RESPONSE.
      if (response == OK && json == null) response = BAD_RESPONSE;
      Purchase purchase = null;
      try {
          if (response == OK) purchase = new Purchase(ITEM_TYPE_INAPP, json);
      } catch (JSONException e) {
          response = BAD_RESPONSE;
      }
      listener.onPurchaseFinished(result(response, "Purchase finished"), purchase);
      return true;
  }

  /**
   * Reports BILLING_UNAVAILABLE when no service is held. The purchase must not be null, because
   * its token and SKU are always read.
   */
  public void consume(Purchase purchase, ConsumeFinishedListener listener) {
      int response = BILLING_UNAVAILABLE;
      try {
          // This call returns the response code itself, not a bundle.
          if (service != null) response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
      } catch (RemoteException e) {
          response = REMOTE_EXCEPTION;
      }
      listener.onConsumeFinished(purchase, result(response, "Consuming " + purchase.getSku()));
  }

  /**
   * Can be called repeatedly, because it unbinds only while a connection is held. Clearing
   * connection also makes a late onServiceConnected from this bind ignore itself.
   */
  public void dispose() {
      if (connection != null) context.unbindService(connection);
      connection = null;
      service = null;
      purchaseListener = null;
  }

  /** A missing response code means OK; the service may send it as an int or a long. */
  public static int responseOf(Bundle b) {
      // A null bundle is treated like a bundle without the key.
      Object o = b == null ? null : b.get("RESPONSE_CODE");
      // Number accepts both Integer and Long values, so for example a Long 7 becomes the int 7.
      return o == null ? OK : ((Number) o).intValue();
  }

  /**
   * Every reported result passes through here; with debug logging on, each one is also written to
   * the debug log under the tag ResponseCodes.
   */
  public IabResult result(int response, String message) {
      IabResult result = new IabResult(response, message);
      if (debugLogging) Log.d("ResponseCodes", result.toString());
      return result;
  }
}
