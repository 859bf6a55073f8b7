/*
 * Holds one product listing: the raw JSON string, which toString returns inside a prefix, and the
 * productId read from it, which Inventory uses as its map key.
 */
package billing.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
	
	public String productId;
    public String json;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.json = jsonSkuDetails;
        // Text that is not a JSON object makes the constructor throw JSONException; a missing
        // productId becomes an empty string through optString.
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        o.optString("type");
        o.optString("price");
        o.optString("title");
        o.optString("description");
    }

    public String getProductId() { return productId; }

    @Override
    public String toString() { return "SkuDetails:" + json; }
}
