/*
 * WebView that reports to native code when it leaves the window, sending its tag and the owner's
 * webLaunched flag. When the back key is released, it removes itself from the root layout.
 */
package com.privera.android.horque;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

class InAppWebView extends WebView {
	final HorqueActivity.MessageHandler owner;
	final String tag;
	
	InAppWebView(HorqueActivity.MessageHandler owner, Context context, String tag) {
		super(context);
		this.owner = owner;
		this.tag = tag;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", tag, (owner.webLaunched));
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key closes the web view
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			owner.activity.rootLayout.removeView(this);
		}
		
		return true;
	}
}
