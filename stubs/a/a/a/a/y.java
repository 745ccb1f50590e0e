// Stand-in for the fragment transaction of the fragment library the Norratia code is built on. It
// wraps the framework's android.app.FragmentTransaction.
package a.a.a.a;

import android.app.FragmentTransaction;

public class y {

	private final FragmentTransaction transaction;

	y(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	/** Adds the fragment to the container with the given view id. */
	public y a(int containerViewId, e fragment) {
		transaction.add(containerViewId, fragment);
		return this;
	}

	/** Commits the transaction; it runs on the main thread's next turn. */
	public int a() {
		return transaction.commit();
	}
}
