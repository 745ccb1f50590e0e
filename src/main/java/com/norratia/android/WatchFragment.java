package com.norratia.android;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

/**
 * The Watch page (argument "type" 0) or the Profile page ("type" 1): the service's page in a
 * CustomWebView that reloads when pulled down and moves above the keyboard. The service's address
 * is the string resource norratia_host.
 */
public class WatchFragment extends Fragment {

	public static final int TYPE_WATCH = 0;
	public static final int TYPE_PROFILE = 1;

	private CustomWebView webView;
	/**
	 * Whether the account was signed in when the page was loaded; the Profile page reloads when
	 * that changes (after the sign-in window closes).
	 */
	private boolean loadedSignedIn;

	/**
	 * The address of a page of the service, naming the game and its developer key when they are
	 * known.
	 */
	static String pageUrl(Context context, String path) {
		String host = context.getString(Norratia.getResourceIdByName("string", "norratia_host"));
		Uri.Builder builder = Uri.parse(host).buildUpon().appendEncodedPath(path);
		if (Norratia.getApplicationName() != null) {
			builder.appendQueryParameter("app", Norratia.getApplicationName());
		}
		if (Norratia.getDeveloperKey() != null) {
			builder.appendQueryParameter("key", Norratia.getDeveloperKey());
		}
		return builder.build().toString();
	}

	int getType() {
		return getArguments() == null ? TYPE_WATCH : getArguments().getInt("type", TYPE_WATCH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new CustomWebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in the page, not in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setIsRefreshable(true);
		webView.addPullToRefreshListener(new CustomWebView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				webView.getWebView().reload();
			}
		});
		webView.observeLayout();
		loadedSignedIn = Tab.isSignedIn();
		webView.loadUrl(pageUrl(getActivity(), getType() == TYPE_PROFILE ? "profile" : "watch"));
		return webView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TabFragmentManager.register(getActivity(),
				getType() == TYPE_PROFILE ? TabType.PROFILE : TabType.WATCH, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getType() == TYPE_PROFILE && webView != null && loadedSignedIn != Tab.isSignedIn()) {
			loadedSignedIn = Tab.isSignedIn();
			webView.getWebView().reload();
		}
	}

	@Override
	public void onDestroyView() {
		webView.destroy();
		webView = null;
		super.onDestroyView();
	}

	/**
	 * Steps back in the page's history; false when there is none to step back to.
	 */
	boolean goBack() {
		if (webView == null || webView.getWebView() == null || !webView.getWebView().canGoBack()) {
			return false;
		}
		webView.getWebView().goBack();
		return true;
	}
}
