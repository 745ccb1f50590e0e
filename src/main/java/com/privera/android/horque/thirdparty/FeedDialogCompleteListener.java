/*
 * Receives the outcome of a Facebook web feed dialog, reading post_id from the values on success
 * and checking whether an error is a cancellation; no branch sends anything onward.
 */
package com.privera.android.horque.thirdparty;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

class FeedDialogCompleteListener implements
		com.facebook.widget.WebDialog.OnCompleteListener {
	final FacebookManager manager;

	FeedDialogCompleteListener(FacebookManager mgr) {
		manager = mgr;
	}

	@Override
	public void onComplete(Bundle values, FacebookException error) {
		if (error == null) {
			String postId = values.getString("post_id");
			if (postId != null) {
			}
		} else if (error instanceof FacebookOperationCanceledException) {
		}
	}

}
