package billing.iab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of Google Play items and their prices.
 * 
 */
public class Inventory {
	
	public Map<String,SkuDetails> skuDetailsMap = new HashMap<String,SkuDetails>();
    public Map<String,Purchase> purchaseMap = new HashMap<String,Purchase>();

    public Inventory() { }

    /** Returns a list of all owned product IDs. */
    public List<String> getAllPurchaseSkus() {
        // Returns a copy of the keys, so callers can change the list without touching the map.
        return new ArrayList<String>(purchaseMap.keySet());
    }

    /**
     * Returns the SKUs whose item type equals type exactly, or an empty list when none match.
     */
    public List<String> getPurchasesByType(String type) {
        List<String> ownedSkus = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) 
        {if (p.getItemType().equals(type)) {ownedSkus.add(p.getSku());}}
        return ownedSkus;
    }

    public void addPurchase(Purchase purchase) {
        // Keyed by SKU, so a later purchase of the same SKU replaces the earlier one.
        purchaseMap.put(purchase.getSku(), purchase);
    }

    public void addSkuDetails(SkuDetails d) 
    {skuDetailsMap.put(d.getProductId(), d);}

    /** Returns purchase information for a given product, or null if there is no purchase. */
    public Purchase getPurchase(String sku) 
    {return purchaseMap.get(sku);}
    
}
