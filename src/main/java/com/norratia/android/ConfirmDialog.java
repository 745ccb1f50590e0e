package com.norratia.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks whether to sign in, for a tab whose page needs an account. Signing in opens the service's
 * sign-in page in a WebActivity window; the other answer leaves the tab as it is.
 */
public class ConfirmDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setMessage(Norratia.getResourceIdByName("string", "norratia_sign_in_message"))
				.setPositiveButton(Norratia.getResourceIdByName("string", "norratia_sign_in"),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(getActivity(), WebActivity.class);
								intent.putExtra("url", WatchFragment.pageUrl(getActivity(), "login"));
								startActivity(intent);
							}
						})
				.setNegativeButton(Norratia.getResourceIdByName("string", "norratia_not_now"), null)
				.create();
	}
}
