package com.norratia.android;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Knows the page fragment of each tab and which tab is showing, so the activity can reach a
 * page when its tab is left and can hand the back key to the page on screen. The pages are made
 * by the pager adapter in the fragment manager passed in; each page registers itself here once
 * its activity is created, which also covers pages the fragment manager restores.
 */
public class TabFragmentManager {

	private final Fragment[] fragments;
	private int currentPosition = 0;

	public TabFragmentManager(FragmentManager fragmentManager, int tabCount) {
		this.fragments = new Fragment[tabCount];
	}

	/**
	 * Registers a page with the TabFragmentManager of the NorratiaActivity it lives in, at the
	 * position of the tab of the given type. Pages of any other activity are not tab pages.
	 */
	static void register(Activity activity, TabType type, Fragment fragment) {
		if (!(activity instanceof NorratiaActivity)) {
			return;
		}
		NorratiaActivity norratiaActivity = (NorratiaActivity) activity;
		TabFragmentManager manager = norratiaActivity.getTabFragmentManager();
		int position = norratiaActivity.indexOfTabType(type);
		if (manager != null && position >= 0 && position < manager.fragments.length) {
			manager.fragments[position] = fragment;
		}
	}

	/**
	 * Null until the page at this position has been made.
	 */
	public Fragment getFragment(int position) {
		if (position < 0 || position >= fragments.length) {
			return null;
		}
		return fragments[position];
	}

	void setCurrentPosition(int position) {
		currentPosition = position;
	}

	/**
	 * True when the page on screen took the back key: a web page steps back in its history.
	 * False lets the activity close.
	 */
	public boolean handleBackPressed() {
		Fragment fragment = getFragment(currentPosition);
		if (fragment instanceof WatchFragment) {
			return ((WatchFragment) fragment).goBack();
		}
		return false;
	}
}
