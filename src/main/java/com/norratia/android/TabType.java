package com.norratia.android;

/**
 * The pages a tab can show.
 */
public enum TabType {
	SHARE, WATCH, PROFILE
}
