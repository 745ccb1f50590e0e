package com.norratia.android;

/**
 * A tab of the TabBar: a tab of a given type at a position, which may need a signed-in account
 * before its page is any use. The class also keeps whether that account is signed in.
 */
public class Tab {

	private static boolean signedIn = false;

	private final TabType type;
	private final int position;
	private final boolean needsSignIn;

	public Tab(TabType type, int position, boolean needsSignIn) {
		this.type = type;
		this.position = position;
		this.needsSignIn = needsSignIn;
	}

	/** Whether the account is signed in. */
	public static boolean isSignedIn() {
		return signedIn;
	}

	/** Records whether the account is signed in. */
	public static void setSignedIn(boolean signedIn) {
		Tab.signedIn = signedIn;
	}

	/** The tab's type. */
	public TabType getType() {
		return type;
	}

	/** Whether the tab's page needs the account signed in. */
	public boolean needsSignIn() {
		return needsSignIn;
	}

	/** The tab's position in the bar. */
	public int getPosition() {
		return position;
	}
}
