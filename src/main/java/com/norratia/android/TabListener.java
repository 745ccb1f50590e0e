package com.norratia.android;

/**
 * Told by the TabBar when a tab is selected, left, or tapped again while selected.
 */
public interface TabListener {

	public void onTabReselected(Tab tab);

	public void onTabSelected(Tab tab);

	public void onTabUnselected(Tab tab);
}
