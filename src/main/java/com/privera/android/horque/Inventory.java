package com.privera.android.horque;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a block of information about in-app items.
 */
public class Inventory {
	/**
	 * Both maps are keyed by product id, so adding a second entry for the same id replaces the
	 * first.
	 */
	Map<String, SkuDetails> skuDetails = new HashMap<String,SkuDetails>();
	Map<String, PurchaseRecord> purchases = new HashMap<String,PurchaseRecord>();
	
	Inventory() { }

	/** Returns purchase information for a given product, or null if there is no purchase. */
	public PurchaseRecord getPurchase(String sku) {
		return purchases.get(sku);
	}

	/** Returns a list of all owned product IDs. */
	List<String> getPurchasedProductIds() {
		// Returns a copy, so changing the list does not alter the inventory.
		return new ArrayList<String>(purchases.keySet());
	}

	/** Returns the product IDs of all purchases of the given item type. */
	List<String> getProductIdsByType(String itemType) {
		List<String> result = new ArrayList<String>();
		for (PurchaseRecord p : purchases.values()) {
			if (p.getItemType().equals(itemType)) result.add(p.getSku());
		}
		return result;
	}

	void addSkuDetails(SkuDetails d) {
		skuDetails.put(d.getProductId(), d);
	}

	void addPurchase(PurchaseRecord p) {
		purchases.put(p.getSku(), p);
	}
}
