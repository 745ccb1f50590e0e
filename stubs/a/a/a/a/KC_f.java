// Stand-in for the activity class of the fragment library the Norratia code is built on (an
// activity that hands out that library's fragment manager). Here the framework's own
// android.app.FragmentManager does the work.
package a.a.a.a;

import android.app.Activity;

public class KC_f extends Activity {

	private j fragmentManager;

	/** The library's manager over this activity's framework fragment manager, made once. */
	public j getSupportFragmentManager() {
		if (fragmentManager == null) {
			fragmentManager = new j(getFragmentManager());
		}
		return fragmentManager;
	}
}
