/*
 * Keeps link navigation inside the web view, and clears the owner's webLaunched flag when the
 * tracked view reports a load error.
 */
package com.privera.android.horque;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class InAppWebViewClient extends WebViewClient
{
	final HorqueActivity.MessageHandler owner;
	final WebView webView;
	
	InAppWebViewClient(HorqueActivity.MessageHandler owner, WebView webView) {
		super();
		this.owner = owner;
		this.webView = webView;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url){
		// Loading the URL here and returning false keeps navigation in this view rather than
		// passing it to another app.
		view.loadUrl(url);
		return false;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
	{
		// A load error in the tracked view marks the launch as failed.
		if (view == webView) {
			owner.webLaunched = false;
		}
	}
}
