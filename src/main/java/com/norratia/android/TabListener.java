package com.norratia.android;

import a.a.a.c.a_2;

/**
 * Told by the TabBar when a tab is selected, left, or tapped again while selected.
 */
public interface TabListener {

	public void onTabReselected(a_2 tab);

	public void onTabSelected(a_2 tab);

	public void onTabUnselected(a_2 tab);
}
