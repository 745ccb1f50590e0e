package com.norratia.android;

import a.a.a.c.a_2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The tabs in bar order, bound to the tab buttons of the z_norratia_activity layout. The default
 * mode has Share, Watch and Profile; the watch-only mode drops Share and hides its button. Only
 * the Profile page needs a signed-in account.
 */
public class TabBar extends ArrayList<a_2> {

	private static final long serialVersionUID = 1L;

	private final Activity activity;
	private final TextView[] buttons;
	private a_2 selectedTab;
	private TabListener tabListener = null;
	private TabFragmentManager tabFragmentManager = null;

	public TabBar(Activity activity, int mode, int tabIndex) {
		this.activity = activity;
		TextView shareButton = (TextView) activity.findViewById(Norratia.getResourceIdByName("id", "tab_share"));
		TextView watchButton = (TextView) activity.findViewById(Norratia.getResourceIdByName("id", "tab_watch"));
		TextView profileButton = (TextView) activity.findViewById(Norratia.getResourceIdByName("id", "tab_profile"));

		if (mode == NorratiaActivity.WATCH_ONLY_MODE) {
			shareButton.setVisibility(View.GONE);
			buttons = new TextView[] { watchButton, profileButton };
			add(new a_2(TabType.WATCH, 0, false));
			add(new a_2(TabType.PROFILE, 1, true));
		} else {
			buttons = new TextView[] { shareButton, watchButton, profileButton };
			add(new a_2(TabType.SHARE, 0, false));
			add(new a_2(TabType.WATCH, 1, false));
			add(new a_2(TabType.PROFILE, 2, true));
		}

		for (int i = 0; i < buttons.length; i++) {
			final a_2 tab = get(i);
			buttons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					select(tab);
				}
			});
		}

		// A saved index from another mode may be out of range; the first tab is used then.
		selectedTab = get(tabIndex >= 0 && tabIndex < size() ? tabIndex : 0);
		showSelection();
	}

	public a_2 getSelectedTab() {
		return selectedTab;
	}

	/**
	 * The listener is told of later changes only; the pager shows the first selection itself.
	 */
	public void setTabListener(TabListener tabListener) {
		this.tabListener = tabListener;
	}

	public void setTabFragmentManager(TabFragmentManager tabFragmentManager) {
		this.tabFragmentManager = tabFragmentManager;
		tabFragmentManager.setCurrentPosition(selectedTab.g());
	}

	/**
	 * Tapping the selected tab reports a reselection; any other tab is unselected first, then
	 * the new one is selected.
	 */
	void select(a_2 tab) {
		if (tab == selectedTab) {
			if (tabListener != null) {
				tabListener.onTabReselected(tab);
			}
			return;
		}
		a_2 previous = selectedTab;
		if (tabListener != null) {
			tabListener.onTabUnselected(previous);
		}
		selectedTab = tab;
		showSelection();
		if (tabFragmentManager != null) {
			tabFragmentManager.setCurrentPosition(tab.g());
		}
		if (tabListener != null) {
			tabListener.onTabSelected(tab);
		}
	}

	private void showSelection() {
		int active = activity.getResources().getColor(Norratia.getResourceIdByName("color", "norratiaButtonActive"));
		int inactive = activity.getResources().getColor(Norratia.getResourceIdByName("color", "norratiaButtonInactive"));
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setTextColor(get(i) == selectedTab ? active : inactive);
		}
	}
}
