/*
 * Parses one product listing's JSON into fields and keeps the raw string for toString.
 */
package com.privera.android.horque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails
{
	String productId;
	String type;
	String price;
	String title;
	String description;
	String sku;
	String rawJson;
	
	public SkuDetails(String sku, String product) throws JSONException
	{
		this.sku = sku;
		this.rawJson = product;
		
		// Malformed JSON makes the constructor throw JSONException; optString gives "" for a
		// missing key, so absent fields are empty rather than null.
		JSONObject o = new JSONObject(rawJson);
		productId = o.optString("productId");
		type = o.optString("type");
		price = o.optString("price");
		title = o.optString("title");
		description = o.optString("description");
	}

	public String getProductId()
	{
		return productId;
	}

	public String getPrice()
	{
		return price;
	}
	
	@Override
	public String toString() {
		return "SkuDetails:" + rawJson;
	}
}
