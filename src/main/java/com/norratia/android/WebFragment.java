package com.norratia.android;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * The page of a WebActivity window, whose address is the argument "url". It serves the sign-in
 * page too: that page ends on the service's /signed_in page, which records the sign-in and closes
 * the window.
 */
public class WebFragment extends Fragment {

	static final String SIGNED_IN_PATH = "/signed_in";

	private CustomWebView webView;
	/**
	 * -1 until setSize; kept so a size given before the view exists is applied when it is made.
	 */
	private int width = -1;
	private int height = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new CustomWebView(getActivity());
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (isSignedInPage(url)) {
					Tab.setSignedIn(true);
					Activity activity = getActivity();
					onClose();
					if (activity != null) {
						activity.finish();
					}
				}
			}
		});
		if (width >= 0) {
			setSize(width, height);
		}
		String url = getArguments() == null ? null : getArguments().getString("url");
		if (url != null) {
			webView.loadUrl(url);
		}
		return webView;
	}

	/**
	 * Only the service's own /signed_in page counts.
	 */
	boolean isSignedInPage(String url) {
		Uri page = Uri.parse(url);
		Uri host = Uri.parse(getString(Norratia.getResourceIdByName("string", "norratia_host")));
		return SIGNED_IN_PATH.equals(page.getPath())
				&& host.getAuthority() != null && host.getAuthority().equals(page.getAuthority());
	}

	/**
	 * Stops the page and frees its web view; the window is closing. Later calls do nothing.
	 */
	public void onClose() {
		if (webView != null && webView.getWebView() != null) {
			webView.getWebView().stopLoading();
			webView.destroy();
		}
	}

	/**
	 * Gives the page the window's size.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		if (webView != null) {
			ViewGroup.LayoutParams params = webView.getLayoutParams();
			params.width = width;
			params.height = height;
			webView.setLayoutParams(params);
		}
	}
}
