package com.norratia.android;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The tabs in bar order, bound to the tab buttons of the z_norratia_activity layout. The default
 * mode has Share, Watch and Profile; the watch-only mode drops Share and hides its button. Only
 * the Profile page needs a signed-in account.
 */
public class TabBar extends ArrayList<Tab> {

	private static final long serialVersionUID = 1L;

	private final Activity activity;
	private final TextView[] buttons;
	private Tab selectedTab;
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
			add(new Tab(TabType.WATCH, 0, false));
			add(new Tab(TabType.PROFILE, 1, true));
		} else {
			buttons = new TextView[] { shareButton, watchButton, profileButton };
			add(new Tab(TabType.SHARE, 0, false));
			add(new Tab(TabType.WATCH, 1, false));
			add(new Tab(TabType.PROFILE, 2, true));
		}

		for (int i = 0; i < buttons.length; i++) {
			final Tab tab = get(i);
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

	public Tab getSelectedTab() {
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
		tabFragmentManager.setCurrentPosition(selectedTab.getPosition());
	}

	/**
	 * Tapping the selected tab reports a reselection; any other tab is unselected first, then
	 * the new one is selected.
	 */
	void select(Tab tab) {
		if (tab == selectedTab) {
			if (tabListener != null) {
				tabListener.onTabReselected(tab);
			}
			return;
		}
		Tab previous = selectedTab;
		if (tabListener != null) {
			tabListener.onTabUnselected(previous);
		}
		selectedTab = tab;
		showSelection();
		if (tabFragmentManager != null) {
			tabFragmentManager.setCurrentPosition(tab.getPosition());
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
