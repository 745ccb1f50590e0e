package com.privera.android.horque;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.BillingService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the billing service for HorqueActivity: setup, inventory queries, purchases and
 * consuming. Service calls run on a background thread and every listener is called on the main
 * thread. One operation runs at a time (isAsyncInProgress); a purchase counts from its launch
 * until its result comes back through handleActivityResult. A purchase is only reported as
 * successful once its signature checks out against the app's public key, so without a key no
 * purchase succeeds.
 */
public class InAppBillingHelper {
	static final String TAG = "Horque-IabHelper";

	// The helper's own response codes. The service's codes are zero (success) and above.
	static final int RESPONSE_NOT_READY = -1001;
	static final int RESPONSE_BAD_RESPONSE = -1002;
	static final int RESPONSE_VERIFICATION_FAILED = -1003;
	static final int RESPONSE_SERVICE_LOST = -1004;
	static final int RESPONSE_USER_CANCELLED = -1005;
	static final int RESPONSE_UNKNOWN_RESULT = -1006;
	static final int RESPONSE_NO_TOKEN = -1007;
	static final int RESPONSE_BUSY = -1008;

	static final String ITEM_TYPE_INAPP = "inapp";

	public interface IabSetupFinishedListener {
		void onSetupFinished(IabResult result);
	}

	public interface InventoryFinishedListener {
		void onInventoryQueried(IabResult result, Inventory inv);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(IabResult result, PurchaseRecord purchase);
	}

	public interface ConsumeFinishedListener {
		void onConsumeFinished(PurchaseRecord purchase, IabResult result);
	}

	public interface ConsumeMultiFinishedListener {
		void onBatchConsumeFinished(List<PurchaseRecord> purchases, List<IabResult> results);
	}

	final Context context;
	/** Null when no key was given or it could not be read; then nothing verifies. */
	final PublicKey publicKey;
	final Handler mainHandler = new Handler(Looper.getMainLooper());

	// Read and written on the main thread only.
	BillingService service;
	boolean setupDone = false;
	boolean disposed = false;
	boolean asyncInProgress = false;
	String asyncOperation = "";

	// The purchase flow waiting for its activity result.
	PurchaseFinishedListener purchaseListener;
	int purchaseRequestCode;
	String purchaseSku;

	public InAppBillingHelper(Context context, String base64PublicKey) {
		this.context = context;
		this.publicKey = readPublicKey(base64PublicKey);
	}

	/** Binds to the billing service and checks that in-app items can be bought. */
	public void startSetup(final IabSetupFinishedListener listener) {
		runInBackground("setup", new Runnable() {
			@Override
			public void run() {
				IabResult result;
				BillingService connection = null;
				try {
					connection = BillingService.connect(context);
					int response = connection.isBillingSupported();
					if (response == 0) {
						result = new IabResult(0, "Setup successful.");
					} else {
						result = new IabResult(response, "In-app billing is not supported.");
					}
				} catch (IllegalStateException e) {
					result = new IabResult(RESPONSE_SERVICE_LOST, "Billing service lost during setup.");
				}

				final IabResult outcome = result;
				final BillingService bound = connection;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A helper disposed in the meantime lets the connection go and says nothing.
						if (disposed || outcome.isFailure()) {
							if (bound != null) bound.disconnect();
						} else {
							service = bound;
							setupDone = true;
						}
						if (!disposed) listener.onSetupFinished(outcome);
					}
				});
			}
		});
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	public boolean isAsyncInProgress() {
		return asyncInProgress;
	}

	/**
	 * Unbinds from the service. Operations still running finish without calling their listeners,
	 * and the helper cannot be used again.
	 */
	public void dispose() {
		disposed = true;
		setupDone = false;
		purchaseListener = null;
		if (service != null) service.disconnect();
		service = null;
	}

	/**
	 * Reads the owned items, checking each one's signature, and, when querySkuDetails is set, the
	 * details of the products in moreSkus and of the owned ones. An owned item that does not
	 * verify fails the whole query; the inventory is null on failure.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus,
			final InventoryFinishedListener listener) {
		IabResult refusal = refusal("query inventory");
		if (refusal != null) {
			deliverInventory(listener, refusal, null, false);
			return;
		}

		beginAsync("query inventory");
		final BillingService connection = service;
		final List<String> skus = moreSkus == null ? new ArrayList<String>() : new ArrayList<String>(moreSkus);
		runInBackground("query inventory", new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(0, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory(connection, querySkuDetails, skus);
				} catch (HorqueException e) {
					result = e.getError();
				}
				deliverInventory(listener, result, inv, true);
			}
		});
	}

	/**
	 * Opens the service's purchase screen for sku with the developer payload. The result comes
	 * back through handleActivityResult with requestCode; a refusal is reported at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final PurchaseFinishedListener listener, String payload) {
		IabResult refusal = refusal("launch purchase flow");
		if (refusal == null) {
			beginAsync("launch purchase flow");
			purchaseListener = listener;
			purchaseRequestCode = requestCode;
			purchaseSku = sku;

			int response;
			try {
				response = service.launchPurchase(act, requestCode, sku, payload);
			} catch (IllegalStateException e) {
				response = RESPONSE_SERVICE_LOST;
			}
			if (response == 0) return;

			purchaseListener = null;
			endAsync();
			refusal = new IabResult(response, "Unable to buy item " + sku + ".");
		}

		final IabResult result = refusal;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) listener.onPurchaseFinished(result, null);
			}
		});
	}

	/**
	 * Takes the purchase screen's result. Returns false when the result belongs to someone else
	 * (no purchase is waiting or the request code differs).
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) return false;

		PurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		endAsync();

		IabResult result;
		PurchaseRecord purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(RESPONSE_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK) {
			result = new IabResult(RESPONSE_UNKNOWN_RESULT, "Unknown purchase result code " + resultCode + ".");
		} else if (data == null) {
			result = new IabResult(RESPONSE_BAD_RESPONSE, "The purchase screen returned no data.");
		} else if (data.getIntExtra(BillingService.RESPONSE_CODE, 0) != 0) {
			int response = data.getIntExtra(BillingService.RESPONSE_CODE, 0);
			result = new IabResult(response, "Problem buying item " + purchaseSku + ".");
		} else {
			String json = data.getStringExtra(BillingService.PURCHASE_DATA);
			String signature = data.getStringExtra(BillingService.DATA_SIGNATURE);
			try {
				purchase = parsePurchase(json, signature);
				result = new IabResult(0, "Purchase successful.");
			} catch (HorqueException e) {
				result = e.getError();
			}
		}

		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes one purchase so that it can be bought again. */
	public void consumeAsync(PurchaseRecord purchase, ConsumeFinishedListener listener) {
		List<PurchaseRecord> purchases = new ArrayList<PurchaseRecord>();
		purchases.add(purchase);
		consume(purchases, listener, null);
	}

	/** Consumes purchases in order; the results come in the same order. */
	public void consumeAsync(List<PurchaseRecord> purchases, ConsumeMultiFinishedListener listener) {
		consume(purchases, null, listener);
	}

	void consume(final List<PurchaseRecord> purchases, final ConsumeFinishedListener single,
			final ConsumeMultiFinishedListener multi) {
		IabResult refusal = refusal("consume");
		if (refusal != null) {
			List<IabResult> results = new ArrayList<IabResult>();
			for (int i = 0; i < purchases.size(); i++) results.add(refusal);
			deliverConsume(purchases, results, single, multi, false);
			return;
		}

		beginAsync("consume");
		final BillingService connection = service;
		runInBackground("consume", new Runnable() {
			@Override
			public void run() {
				List<IabResult> results = new ArrayList<IabResult>();
				for (PurchaseRecord purchase : purchases) {
					results.add(consumeOne(connection, purchase));
				}
				deliverConsume(purchases, results, single, multi, true);
			}
		});
	}

	/** Runs on the background thread. */
	IabResult consumeOne(BillingService connection, PurchaseRecord purchase) {
		if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
			return new IabResult(RESPONSE_BAD_RESPONSE, "Items of type " + purchase.getItemType() + " can't be consumed.");
		}
		if (TextUtils.isEmpty(purchase.getToken())) {
			return new IabResult(RESPONSE_NO_TOKEN, "No purchase token for sku " + purchase.getSku() + ".");
		}
		int response;
		try {
			response = connection.consumePurchase(purchase.getToken());
		} catch (IllegalStateException e) {
			return new IabResult(RESPONSE_SERVICE_LOST, "Billing service lost while consuming sku " + purchase.getSku() + ".");
		}
		if (response != 0) {
			return new IabResult(response, "Error consuming sku " + purchase.getSku() + ".");
		}
		return new IabResult(0, "Successful consume of sku " + purchase.getSku() + ".");
	}

	/** Runs on the background thread. */
	Inventory queryInventory(BillingService connection, boolean querySkuDetails, List<String> skus)
			throws HorqueException {
		Inventory inv = new Inventory();
		try {
			for (String[] owned : connection.getPurchases()) {
				inv.addPurchase(parsePurchase(owned[0], owned[1]));
			}

			if (querySkuDetails) {
				List<String> wanted = new ArrayList<String>(skus);
				for (String sku : inv.getPurchasedProductIds()) {
					if (!wanted.contains(sku)) wanted.add(sku);
				}
				for (String json : connection.getSkuDetails(wanted)) {
					try {
						inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
					} catch (JSONException e) {
						throw new HorqueException(RESPONSE_BAD_RESPONSE, "Bad product details: " + json, e);
					}
				}
			}
		} catch (IllegalStateException e) {
			throw new HorqueException(RESPONSE_SERVICE_LOST, "Billing service lost while querying the inventory.", e);
		}
		return inv;
	}

	/** Reads a purchase and checks its signature; either failing is a HorqueException. */
	PurchaseRecord parsePurchase(String json, String signature) throws HorqueException {
		if (json == null || signature == null) {
			throw new HorqueException(RESPONSE_BAD_RESPONSE, "Purchase data or signature missing.");
		}
		PurchaseRecord purchase;
		try {
			purchase = new PurchaseRecord(ITEM_TYPE_INAPP, json, signature);
		} catch (JSONException e) {
			throw new HorqueException(RESPONSE_BAD_RESPONSE, "Bad purchase data: " + json, e);
		}
		if (!verify(json, signature)) {
			Log.w(TAG, "Purchase signature verification failed: " + json);
			throw new HorqueException(RESPONSE_VERIFICATION_FAILED, "Signature verification failed for sku " + purchase.getSku() + ".");
		}
		return purchase;
	}

	/** True when signature (base64) is a SHA1withRSA signature of json made with the app's key. */
	boolean verify(String json, String signature) {
		if (publicKey == null || TextUtils.isEmpty(signature)) return false;
		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			verifier.update(json.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException e) {
			return false;
		} catch (IllegalArgumentException e) {
			// The signature is not base64.
			return false;
		}
	}

	static PublicKey readPublicKey(String base64PublicKey) {
		if (TextUtils.isEmpty(base64PublicKey)) {
			Log.w(TAG, "No public key: no purchase will verify.");
			return null;
		}
		try {
			byte[] encoded = Base64.decode(base64PublicKey, Base64.DEFAULT);
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "Unreadable public key: no purchase will verify.", e);
			return null;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Public key is not base64: no purchase will verify.", e);
			return null;
		}
	}

	/** Why an operation can't start now, or null when it can. */
	IabResult refusal(String operation) {
		if (!setupDone) {
			return new IabResult(RESPONSE_NOT_READY, "Billing helper is not set up; can't " + operation + ".");
		}
		if (asyncInProgress) {
			return new IabResult(RESPONSE_BUSY, "Can't " + operation + " while " + asyncOperation + " is in progress.");
		}
		return null;
	}

	void beginAsync(String operation) {
		asyncInProgress = true;
		asyncOperation = operation;
	}

	void endAsync() {
		asyncInProgress = false;
		asyncOperation = "";
	}

	void runInBackground(String operation, Runnable work) {
		new Thread(work, TAG + " " + operation).start();
	}

	/**
	 * Hands an inventory result to the main thread. ending says whether the operation that made it
	 * counted as in progress; it ends before the listener runs, so the listener can start another.
	 */
	void deliverInventory(final InventoryFinishedListener listener, final IabResult result,
			final Inventory inv, final boolean ending) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (disposed) return;
				if (ending) endAsync();
				listener.onInventoryQueried(result, inv);
			}
		});
	}

	void deliverConsume(final List<PurchaseRecord> purchases, final List<IabResult> results,
			final ConsumeFinishedListener single, final ConsumeMultiFinishedListener multi,
			final boolean ending) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (disposed) return;
				if (ending) endAsync();
				if (single != null) single.onConsumeFinished(purchases.get(0), results.get(0));
				if (multi != null) multi.onBatchConsumeFinished(purchases, results);
			}
		});
	}
}
