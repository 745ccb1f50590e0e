package com.privera.android.horque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service reports it: the purchase JSON, the signature the service
 * made over that JSON, and the fields read from it.
 */
public class PurchaseRecord {
	String itemType;
	String orderId;
	String productId;
	String developerPayload;
	String token;
	String originalJson;
	String signature;

	/** Throws JSONException if json is not valid JSON. Missing fields become empty strings. */
	public PurchaseRecord(String itemType, String json, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = json;
		this.signature = signature;

		JSONObject o = new JSONObject(originalJson);
		orderId = o.optString("orderId");
		productId = o.optString("productId");
		developerPayload = o.optString("developerPayload");
		token = o.optString("purchaseToken");
	}

	public String getItemType() {
		return itemType;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return productId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	/** The token the billing service wants back to consume this purchase. */
	String getToken() {
		return token;
	}

	/** The JSON exactly as the service sent it; the signature covers these characters. */
	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
