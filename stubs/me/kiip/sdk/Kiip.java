// Stand-in for the Kiip SDK's Kiip class (the reward network's client). There is no Kiip server
// here: a saved moment is answered with a Poptart, sessions start and end locally, and every
// answer reaches its callback on the main thread, as the SDK's do. Tests can queue a poptart for
// the next session start and fire the content listener with the static hooks below.
package me.kiip.sdk;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class Kiip {

	public interface Callback {
		void onFinished(Kiip kiip, Poptart poptart);

		void onFailed(Kiip kiip, Exception exception);
	}

	public interface OnContentListener {
		void onContent(Kiip kiip, String transactionId, int quantity, String contentName,
				String unlockData);
	}

	private static Kiip instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean sessionActive;
	private OnContentListener contentListener;
	private Poptart pendingSessionPoptart;

	private Kiip() {
	}

	public static Kiip init(Application application, String appKey, String appSecret) {
		if (application == null) {
			throw new IllegalArgumentException("Kiip.init needs the application");
		}
		return new Kiip();
	}

	public static void setInstance(Kiip kiip) {
		instance = kiip;
	}

	public static Kiip getInstance() {
		return instance;
	}

	/** Starts a session; the callback gets the poptart waiting for this session, if any. */
	public void startSession(final Callback callback) {
		sessionActive = true;
		final Poptart poptart = pendingSessionPoptart;
		pendingSessionPoptart = null;
		if (callback != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					callback.onFinished(Kiip.this, poptart);
				}
			});
		}
	}

	public void endSession(final Callback callback) {
		sessionActive = false;
		if (callback != null) {
			mainHandler.post(new Runnable() {
				public void run() {
					callback.onFinished(Kiip.this, null);
				}
			});
		}
	}

	public void setOnContentListener(OnContentListener listener) {
		contentListener = listener;
	}

	/** Answers the moment with a poptart; a moment without an id fails. */
	public void saveMoment(final String momentId, final Callback callback) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (callback == null) {
					return;
				}
				if (momentId == null || momentId.isEmpty()) {
					callback.onFailed(Kiip.this, new IllegalArgumentException("empty moment id"));
				} else {
					callback.onFinished(Kiip.this, new Poptart(momentId));
				}
			}
		});
	}

	/** Test hook: whether a session is running on the current instance. */
	public static boolean isSessionActive() {
		return instance != null && instance.sessionActive;
	}

	/** Test hook: the next session start answers with a poptart. */
	public static void queueSessionPoptart() {
		if (instance != null) {
			instance.pendingSessionPoptart = new Poptart(null);
		}
	}

	/** Test hook: the current instance's content listener receives a reward; false if none is set. */
	public static boolean fireContent(String transactionId, int quantity, String contentName,
			String unlockData) {
		if (instance == null || instance.contentListener == null) {
			return false;
		}
		instance.contentListener.onContent(instance, transactionId, quantity, contentName,
				unlockData);
		return true;
	}
}
