// Stand-in for the tab class of the tab library the Norratia code is built on: a tab of a given
// type at a position, which may need a signed-in account before its page is any use. The
// library also keeps whether that account is signed in.
package a.a.a.c;

import com.norratia.android.TabType;

public class a_2 {

	private static boolean signedIn = false;

	private final TabType type;
	private final int position;
	private final boolean needsSignIn;

	public a_2(TabType type, int position, boolean needsSignIn) {
		this.type = type;
		this.position = position;
		this.needsSignIn = needsSignIn;
	}

	/** Whether the account is signed in. */
	public static boolean a() {
		return signedIn;
	}

	/** Records whether the account is signed in. */
	public static void a(boolean signedIn) {
		a_2.signedIn = signedIn;
	}

	/** The tab's type. */
	public TabType d() {
		return type;
	}

	/** Whether the tab's page needs the account signed in. */
	public boolean f() {
		return needsSignIn;
	}

	/** The tab's position in the bar. */
	public int g() {
		return position;
	}
}
