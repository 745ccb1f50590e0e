// Stand-in for the fragment manager of the fragment library the Norratia code is built on. It
// wraps the framework's android.app.FragmentManager.
package a.a.a.a;

import android.app.FragmentManager;

public class j {

	final FragmentManager manager;

	j(FragmentManager manager) {
		this.manager = manager;
	}

	/** Begins a transaction. */
	public y a() {
		return new y(manager.beginTransaction());
	}
}
