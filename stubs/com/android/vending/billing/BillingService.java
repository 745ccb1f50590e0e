// Stand-in for Google Play's in-app billing service (the Play Store app's billing service and its
// purchase screen), which can't be had here. It answers unpaid: it owns nothing and knows only the
// products a test or the start adds; its purchase screen shows nothing and comes back cancelled
// unless a test's own call makes the next purchase sell. It holds no key and signs nothing: a sale
// carries the purchase JSON and signature the test gives. Consuming an item ends its ownership.
// Billing is supported unless a test sets another answer (setSupport).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService {
	// Response codes of the service.
	public static final int OK = 0;
	public static final int USER_CANCELED = 1;
	public static final int ITEM_UNAVAILABLE = 4;
	public static final int ITEM_ALREADY_OWNED = 7;
	public static final int ITEM_NOT_OWNED = 8;

	// Extras of the purchase screen's result.
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/** Makes a sale for a test: returns {purchase JSON, signature}, or null to cancel. */
	public interface Seller {
		String[] sell(String sku, String developerPayload);
	}

	// Shared by every connection, like the one service on a device.
	private static final Map<String, String> products = new LinkedHashMap<String, String>();
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private static Seller nextSale;
	private static volatile int support = OK;

	private final Handler mainHandler;
	private volatile boolean connected = true;

	private BillingService(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	/** Binds to the service. */
	public static BillingService connect(Context context) {
		return new BillingService(context);
	}

	/** Unbinds; any later call on this connection throws IllegalStateException. */
	public void disconnect() {
		connected = false;
	}

	/** In-app items can be bought here unless a test said otherwise. */
	public int isBillingSupported() {
		checkConnected();
		return support;
	}

	/** The details JSON of each known product asked for; unknown ids are left out. */
	public List<String> getSkuDetails(List<String> skus) {
		checkConnected();
		List<String> details = new ArrayList<String>();
		synchronized (BillingService.class) {
			for (String sku : skus) {
				if (products.containsKey(sku)) details.add(products.get(sku));
			}
		}
		return details;
	}

	/** {purchase JSON, signature} of every owned item. */
	public List<String[]> getPurchases() {
		checkConnected();
		synchronized (BillingService.class) {
			List<String[]> purchases = new ArrayList<String[]>();
			for (String[] p : owned.values()) purchases.add(new String[] { p[0], p[1] });
			return purchases;
		}
	}

	/**
	 * Opens the purchase screen for sku. When it is not refused at once, the screen's answer comes
	 * later on the main thread through the activity's onActivityResult with requestCode: a sale
	 * (RESULT_OK, response OK, the purchase JSON and signature) if a test has asked for one, else
	 * RESULT_CANCELED with response USER_CANCELED.
	 */
	public int launchPurchase(final Activity activity, final int requestCode, final String sku,
			final String developerPayload) {
		checkConnected();
		synchronized (BillingService.class) {
			if (!products.containsKey(sku)) return ITEM_UNAVAILABLE;
			if (owned.containsKey(sku)) return ITEM_ALREADY_OWNED;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Seller seller;
				synchronized (BillingService.class) {
					seller = nextSale;
					nextSale = null;
				}
				String[] sale = seller == null ? null : seller.sell(sku, developerPayload);

				Intent data = new Intent();
				int resultCode;
				if (sale == null) {
					data.putExtra(RESPONSE_CODE, USER_CANCELED);
					resultCode = Activity.RESULT_CANCELED;
				} else {
					synchronized (BillingService.class) {
						owned.put(sku, new String[] { sale[0], sale[1], tokenOf(sale[0]) });
					}
					data.putExtra(RESPONSE_CODE, OK);
					data.putExtra(PURCHASE_DATA, sale[0]);
					data.putExtra(DATA_SIGNATURE, sale[1]);
					resultCode = Activity.RESULT_OK;
				}
				deliverResult(activity, requestCode, resultCode, data);
			}
		});
		return OK;
	}

	/** Ends the ownership of the item bought with purchaseToken. */
	public int consumePurchase(String purchaseToken) {
		checkConnected();
		synchronized (BillingService.class) {
			for (Iterator<String[]> i = owned.values().iterator(); i.hasNext();) {
				String token = i.next()[2];
				if (!token.isEmpty() && token.equals(purchaseToken)) {
					i.remove();
					return OK;
				}
			}
		}
		return ITEM_NOT_OWNED;
	}

	// Hooks for tests and the start.

	/** Lists a product (type "inapp") with its price as shown to the user. */
	public static synchronized void addProduct(String sku, String price) {
		try {
			JSONObject o = new JSONObject();
			o.put("productId", sku);
			o.put("type", "inapp");
			o.put("price", price);
			products.put(sku, o.toString());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Marks an item owned, as if bought earlier; its id is the JSON's productId. */
	public static synchronized void addOwned(String purchaseJson, String signature) {
		try {
			String sku = new JSONObject(purchaseJson).getString("productId");
			owned.put(sku, new String[] { purchaseJson, signature, tokenOf(purchaseJson) });
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The next purchase sells with this JSON and signature. */
	public static void sellNext(final String purchaseJson, final String signature) {
		sellNext(new Seller() {
			@Override
			public String[] sell(String sku, String developerPayload) {
				return new String[] { purchaseJson, signature };
			}
		});
	}

	/** The next purchase sells with what seller makes of its sku and developer payload. */
	public static synchronized void sellNext(Seller seller) {
		nextSale = seller;
	}

	/** What isBillingSupported answers, e.g. 3 (billing unavailable); OK by default. */
	public static void setSupport(int response) {
		support = response;
	}

	public static synchronized boolean isOwned(String sku) {
		return owned.containsKey(sku);
	}

	/** Forgets every product, owned item and pending sale; billing is supported again. */
	public static synchronized void reset() {
		products.clear();
		owned.clear();
		nextSale = null;
		support = OK;
	}

	private void checkConnected() {
		if (!connected) throw new IllegalStateException("Billing service disconnected.");
	}

	private static String tokenOf(String purchaseJson) {
		try {
			return new JSONObject(purchaseJson).optString("purchaseToken");
		} catch (JSONException e) {
			return "";
		}
	}

	/** Hands the screen's result to the activity as the system does, through onActivityResult. */
	private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
		try {
			Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
			m.setAccessible(true);
			m.invoke(activity, requestCode, resultCode, data);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
