// Stand-in for the Kiip SDK's KiipFragmentCompat: the headless support fragment that puts a
// Poptart on screen over its activity. Here a poptart is a small dialog with an OK button; the
// fragment remembers the last poptart it was asked to show so tests can read it.
package me.kiip.sdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class KiipFragmentCompat extends Fragment {

	private Poptart lastPoptart;
	private int shownCount;
	private Dialog dialog;

	public KiipFragmentCompat() {
	}

	/** Shows the poptart over the fragment's activity; a null poptart shows nothing. */
	public void showPoptart(Poptart poptart) {
		if (poptart == null) {
			return;
		}
		lastPoptart = poptart;
		shownCount++;

		FragmentActivity activity = getActivity();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new AlertDialog.Builder(activity)
				.setTitle("Kiip")
				.setMessage(poptart.getMomentId() != null
						? "Reward unlocked: " + poptart.getMomentId()
						: "A reward is waiting for you")
				.setPositiveButton(android.R.string.ok, null)
				.create();
		dialog.show();
	}

	@Override
	public void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		super.onDestroy();
	}

	/** Test hook: the last poptart shown, or null. */
	public Poptart getLastPoptart() {
		return lastPoptart;
	}

	/** Test hook: how many poptarts this fragment has shown. */
	public int getShownCount() {
		return shownCount;
	}
}
