/*
 * Wraps a WebView, created in each constructor, in a RelativeLayout that adds pull-to-refresh and
 * a vertical shift driven by the window's visible height. initWebView fills the layout with the
 * WebView and installs one touch listener. When refreshable is set, that listener grows a thin top
 * bar (view id 100) as the finger drags down while the page is at its top, and once the drag
 * reaches refreshDistanceFraction of this view's height it removes the bar and calls onRefresh on
 * every registered listener. observeLayout is a separate call that translates the view whenever
 * the visible display height changes. destroy should come last, since the delegating methods
 * dereference webView.
 */
package com.norratia.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashSet;
import java.util.Iterator;

@SuppressLint("ClickableViewAccessibility")
public class CustomWebView extends RelativeLayout {

	WebView webView;
	/**
	 * Stays -1 until observeLayout records the first visible height, which later global layouts
	 * compare against.
	 */
	int visibleHeight = -1;
	/**
	 * Captured on the first global layout and used only as a guard that this view already has
	 * layout params.
	 */
	ViewGroup.LayoutParams originalLayoutParams = null;

	boolean refreshable = false;
	boolean pulling = false;
	float touchStartY;
	/**
	 * Fraction of this view's height the finger must travel to trigger a refresh: with 0.3 and a
	 * 1000px-tall view, 300px.
	 */
	float refreshDistanceFraction = .3f;

	/**
	 * A set, so adding the same listener twice registers it once and removing it once drops it;
	 * the call order of listeners is not defined.
	 */
	HashSet<PullToRefreshListener> refreshListeners = new HashSet<PullToRefreshListener>();

	interface PullToRefreshListener {
		public void onRefresh();
	}

	public CustomWebView(Context context) {
		super(context);
		this.webView = new WebView(context);
		initWebView();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.webView = new WebView(context, attrs);
		initWebView();
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.webView = new WebView(context, attrs, defStyle);
		initWebView();
	}

	private void initWebView() {
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setBackgroundColor(Color.TRANSPARENT);
		this.addView(webView);

		webView.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public final boolean onTouch(View v, MotionEvent event) {

				// Return true if disabled.
				if (!v.isEnabled()) {
					// Returning true consumes the event, so a disabled WebView never receives the
					// touch.
					return true;
				}

				// On touch down, nudge the scroll position by one pixel and back.
				switch (event.getAction()) {

		        case MotionEvent.ACTION_DOWN:

		            final WebView view = webView;
		            final int oldY = view.getScrollY();
		            // Scrolling one pixel down and straight back leaves the scroll position where
		            // it was.
		            view.scrollTo(view.getScrollX(), view.getScrollY() + 1);
		            view.scrollTo(view.getScrollX(), oldY);

		            break;
		        }

				// Pull to refresh.
				if (refreshable) {

					switch(event.getAction()){

				        case MotionEvent.ACTION_DOWN:

				        	pulling = true;
				        	touchStartY = event.getY();
				        	// The bar is created only if none is already attached and this wrapper
				        	// (not the WebView) is unscrolled.
				        	if (findViewById(100) == null && getScrollY() == 0) {
				        		// Width starts at 0 and grows on move; height is 4 * xdpi / 160
				        		// rounded, e.g. 8px at an xdpi of 320.
				        		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, Math.round(getContext()
										.getResources().getDisplayMetrics().xdpi / 160 * 4));
								params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
								params.addRule(RelativeLayout.CENTER_HORIZONTAL);
								LinearLayout loadingBarBackground = new LinearLayout(getContext());
								loadingBarBackground.setLayoutParams(params);
								loadingBarBackground.setId(100);
								loadingBarBackground.setBackgroundResource(Norratia.getResourceIdByName("color", "norratiaButtonActive"));
								addView(loadingBarBackground);
				        	}
				            break;

				        case MotionEvent.ACTION_CANCEL:
				        case MotionEvent.ACTION_UP: {

				        	// The bar goes away on release or cancel whether or not the pull
				        	// reached a refresh.
				        	pulling = false;
				        	View loadingBarBackground = findViewById(100);
				        	if (loadingBarBackground != null) {
					        	removeView(loadingBarBackground);
					        }
				        	break;
				        }

				        case MotionEvent.ACTION_MOVE:

				        	// Only tracks the pull while the WebView cannot scroll further up,
				        	// i.e. its content is at the top.
				        	if (pulling && !webView.canScrollVertically(-1)) {

					        	LinearLayout loadingBarBackground = (LinearLayout)findViewById(100);
					        	if (loadingBarBackground == null) {
					        		break;
					        	}

					        	float deltaY = event.getY() - touchStartY;
					        	// Moving above the start point moves the start up, so the pull is
					        	// measured from the highest point reached: start 200, finger to
					        	// 150 makes the start 150, and then 250 gives a deltaY of 100.
					        	if (deltaY < 0) {
					        		touchStartY += deltaY;
					        		deltaY = 0;
					        	}
					        	// deltaY 150 in a 1000px view at fraction 0.3 gives 0.5; the
					        	// result is then clamped to [0, 1].
					        	float newLoadProgress = deltaY / (getHeight() * refreshDistanceFraction);
					        	newLoadProgress = Math.max(newLoadProgress, 0);
					        	newLoadProgress = Math.min(newLoadProgress, 1);

					        	// After the bar is removed here, later moves in the same gesture
					        	// find no bar and break, so a refresh fires at most once per
					        	// press; the bar only returns on the next ACTION_DOWN.
					        	if (newLoadProgress == 1) {
					        		Norratia.Logger.debug("CustomWebView", "Reloading page.");
					        		removeView(loadingBarBackground);
					        		Iterator<PullToRefreshListener> i = refreshListeners.iterator();
					        		while (i.hasNext()) {
					        			PullToRefreshListener refreshListener = i.next();
					        			refreshListener.onRefresh();
					        		}
					        	}

					        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)loadingBarBackground.getLayoutParams();
								// The square root makes the bar grow quickly at first: progress
								// 0.25 gives half the width.
								params.width = (int)(Math.pow(newLoadProgress, .5) * getWidth());
								loadingBarBackground.setLayoutParams(params);
				        	}

					        break;
				    }
				}

				// Returning false lets the WebView handle every touch as well, so scrolling and
				// links keep working during a pull.
				return false;
			}
		});
	}

	/**
	 * Height of the window area left visible by system decorations, such as a shown soft keyboard.
	 */
	final int getVisibleHeight() {
		Rect r = new Rect();
		this.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}

	final void observeLayout() {
		// setTranslationY needs API 11, so on older devices no listener is installed.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return;
		}
		visibleHeight = getVisibleHeight();
		this.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public final void onGlobalLayout() {

						if (originalLayoutParams == null) {
							originalLayoutParams = CustomWebView.this.getLayoutParams();
						}
						if (originalLayoutParams == null) {
							// Until this view has layout params, nothing is done and a later
							// layout tries again.
							return;
						}

						int newVisibleHeight = getVisibleHeight();
						if (newVisibleHeight != visibleHeight) {
							int visibleHeightAdjusted = newVisibleHeight;
							int rootHeight = getRootView().getHeight();
							View mainView = getRootView().findViewById(Norratia.getResourceIdByName("id", "norratia_main"));
							if (mainView == null) {
								return;
							}
							int mainViewHeight = mainView.getBottom();

							// With root 1920, visible 1200 and main view bottom 1000, diff is 720
							// and the translation is 1920 - 720 - 1000 = 200; when diff is 0 or
							// less the translation is -diff.
							int diff = rootHeight - visibleHeightAdjusted;

							if (diff > 0) {
								setTranslationY(rootHeight + -diff - mainViewHeight);
							} else {
								setTranslationY(-diff);
							}

							Norratia.Logger.debug("ClickCorrectWebView", "translating by " + diff);

							// Updated only after translating; the early return when the main view
							// is missing leaves the old value, so the next layout tries again.
							visibleHeight = newVisibleHeight;
						}
					}
				});
	}

	public void addPullToRefreshListener(PullToRefreshListener pullToRefreshListener) {
		refreshListeners.add(pullToRefreshListener);
	}

	/**
	 * The null check makes a second call do nothing.
	 */
	public void destroy() {
		if (webView != null) {
			removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	public WebSettings getSettings() {
		return webView.getSettings();
	}

	public WebView getWebView() {
		return webView;
	}

	public void loadData(String data, String mimeType, String encoding) {
		webView.loadData(data, mimeType, encoding);
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void postUrl(String url, byte[] postData) {
		webView.postUrl(url, postData);
	}

	public void removePullToRefreshListener(PullToRefreshListener pullToRefreshListener) {
		refreshListeners.remove(pullToRefreshListener);
	}

	public void setIsRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setRefreshDistanceHeightFraction(float refreshDistanceHeightFraction) {
		refreshDistanceFraction = refreshDistanceHeightFraction;
	}

	public void setWebViewClient(WebViewClient webViewClient) {
		webView.setWebViewClient(webViewClient);
	}
}
