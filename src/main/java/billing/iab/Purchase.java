/*
 * Holds one purchase: the item type, the raw purchase JSON, and the product ID, developer payload
 * and token read from that JSON. Parsing happens once, in the constructor. A key missing from the
 * JSON becomes an empty string rather than null, because optString is used. Text that is not a
 * JSON object throws JSONException, so no Purchase is built.
 */
package billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app purchase, built from the purchase data (JSON) the billing service returns.
 */
public class Purchase {

  public String itemType;
  public String json;
  public String sku;
  public String developerPayload;
  public String token;

  public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
      this.itemType = itemType;
      this.json = jsonPurchaseInfo;
      JSONObject o = new JSONObject(this.json);
      this.sku = o.optString("productId");
      this.developerPayload = o.optString("developerPayload");
      this.token = o.optString("purchaseToken");
  }

  public String getItemType() { return itemType; }
  public String getSku() { return sku; }
  public String getDeveloperPayload() { return developerPayload; }
  public String getToken() { return token; }

  @Override
  public String toString() { return "PurchaseInfo(type:" + itemType + "):" + json; }
}
