/*
 * Full-screen activity that shows a tab bar above a pager of tab fragments. onCreate takes mode,
 * orientation, tab index and SDK credentials from a saved bundle, or on a fresh start takes the
 * mode from intent extras. It then builds the layout, TabBar, TabFragmentManager and a
 * TabPagerAdapter bound to the CustomViewPager. Any exception in these steps logs how far progress
 * got and finishes the activity. Selecting a tab moves the pager and may ask for sign-in,
 * unselecting pauses a video fragment, and onSaveInstanceState writes the keys onCreate reads
 * back.
 */
package com.norratia.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class NorratiaActivity extends FragmentActivity implements TabListener {

	private int mode;
	private int orientation;
	/**
	 * Counts the onCreate steps finished so far, for the error log.
	 */
	private int progress;
	private int tabIndex = 0;
	private TabBar tabBar;
	private TabFragmentManager tabFragmentManager;
	private TabPagerAdapter tabPagerAdapter;
	private CustomViewPager viewPager;

	public static final int DEFAULT_MODE = 0;
	public static final int WATCH_ONLY_MODE = 1;

	public TabBar getTabBar() {
		return tabBar;
	}

	public TabFragmentManager getTabFragmentManager() {
		return tabFragmentManager;
	}

	/**
	 * Returns the position of the first tab of the given type, or -1 if none matches or iteration
	 * throws, e.g. while tabBar is still null.
	 */
	public int indexOfTabType(TabType type) {
		try {
			for (Tab tab : tabBar) {
				if (tab.getType() == type) {
					return tab.getPosition();
				}
			}
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	@Override
	public void onBackPressed() {
		Norratia.Logger.log("onBackPressed");
		// The fragment manager gets the back press first; default handling runs only if it reports
		// it did not handle it.
		if (!tabFragmentManager.handleBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		try {
			progress = 0;

			super.onCreate(bundle);
			// A saved bundle means the activity is being recreated, so the SDK context and
			// credentials are set again from what onSaveInstanceState stored.
			if (bundle != null) {
				Norratia.setApplicationContextFrom(this);
				Norratia.initKeyAndSecret(bundle.getString("dev_key"),
						bundle.getString("dev_secret"),
						bundle.getString("app_name"));
				mode = bundle.getInt("mode", DEFAULT_MODE);
				orientation = bundle.getInt("orientation", 0);
				tabIndex = bundle.getInt("tab_index", 0);
			} else {
				mode = getIntent().getExtras().getInt("mode", DEFAULT_MODE);
				orientation = Norratia.getOrientation();
			}
			progress += 1;

			// Window features must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			progress += 1;

			setRequestedOrientation(orientation);
			progress += 1;

			int layoutId = Norratia.getResourceIdByName("layout", "z_norratia_activity");
			progress += 1;

			setContentView(layoutId);
			progress += 1;

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			progress += 1;

			findViewById(Norratia.getResourceIdByName("id", "tabbar_back")).setOnClickListener(new View.OnClickListener(){

				@Override
				public final void onClick(View v)
				{
					NorratiaActivity.this.finish();
				}

			});
			progress += 1;

			tabBar = new TabBar(this, mode, tabIndex);
			progress += 1;

			Norratia.Logger.log("Initializing mTabFragmentManager...");
			progress += 1;

			tabFragmentManager = new TabFragmentManager(
					getSupportFragmentManager(), tabBar.size());
			progress += 1;

			tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
					tabBar, mode);
			progress += 1;

			viewPager = ((CustomViewPager) findViewById(Norratia.getResourceIdByName("id", "pager")));
			progress += 1;

			// Keeps two pages on each side alive, so with at most three pages none is destroyed
			// when paging.
			viewPager.setOffscreenPageLimit(2);
			progress += 1;

			viewPager.setAdapter(tabPagerAdapter);
			progress += 1;

			tabBar.setTabListener(this);
			progress += 1;

			tabBar.setTabFragmentManager(tabFragmentManager);
			progress += 1;

			FontLoader.replaceFont("SANS_SERIF", "proximanova_light.otf");
			// The appear notification is sent here only on recreation; onDestroy sends the
			// matching disappear.
			if (bundle != null) {
				Norratia.notifyViewDidAppear();
			}
			progress += 1;

			OrientationLock.lock(1);

		} catch (Exception e) {
			// Progress is incremented after each step, so progress 5 means setContentView finished
			// and the fullscreen flag step threw.
			Norratia.Logger.error("NorratiaActivity",
					"There was an error in onCreate, progress = " + progress);
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Norratia.notifyViewDidDisappear();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		bundle.putInt("mode", mode);
		bundle.putInt("orientation", orientation);
		// Requires a selected tab when state is saved.
		bundle.putInt("tab_index", tabBar.getSelectedTab().getPosition());
		bundle.putString("dev_key", Norratia.getDeveloperKey());
		bundle.putString("dev_secret", Norratia.getDeveloperSecret());
		bundle.putString("app_name", Norratia.getApplicationName());

		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onTabReselected(Tab tab) {
	}

	@Override
	public void onTabSelected(Tab tab) {
		Norratia.Logger.log("onTabSelected");
		viewPager.setCurrentItem(tab.getPosition());

		// Selecting a tab that needs sign-in while signed out shows a ConfirmDialog through the
		// platform fragment manager, not the support one.
		if (tab.needsSignIn() && !Tab.isSignedIn()) {
			ConfirmDialog c = new ConfirmDialog();
			c.show(NorratiaActivity.this.getFragmentManager(), null);
		}
	}

	@Override
	public void onTabUnselected(Tab tab) {
		// The fragment may be null if that page was never created.
		Fragment fragment = tabFragmentManager.getFragment(tab.getPosition());
		if (fragment != null && fragment instanceof VideoFragment) {
			VideoFragment v = (VideoFragment) fragment;
			if (v.videoView.canPause()) {
				v.videoView.pause();
			}
		}
	}

	public static final class TabPagerAdapter extends FragmentPagerAdapter {

		private int mode = 0;
		private TabBar tabBar;

		public TabPagerAdapter(FragmentManager fragmentManager,
				TabBar tabBar, int mode) {
			super(fragmentManager);
			this.tabBar = tabBar;
			this.mode = mode;
		}

		@Override
		public final int getCount() {
			// Three pages in the default mode, two in watch-only mode and none otherwise; this
			// count must not exceed the tabs in tabBar, because getItem indexes into it.
			if (mode == DEFAULT_MODE) {
				return 3;
			} else if (mode == WATCH_ONLY_MODE) {
				return 2;
			} else {
				return 0;
			}
		}

		@Override
		public final Fragment getItem(int i) {
			Fragment fragment = null;
			Bundle b = new Bundle();
			// PROFILE reuses WatchFragment with a type argument; a type not listed leaves the
			// fragment null.
			switch (tabBar.get(i).getType()) {
				case SHARE:
					fragment = new ShareFragment();
					break;
				case WATCH:
					fragment = new WatchFragment();
					b.putInt("type", WatchFragment.TYPE_WATCH);
					fragment.setArguments(b);
					break;
				case PROFILE:
					fragment = new WatchFragment();
					b.putInt("type", WatchFragment.TYPE_PROFILE);
					fragment.setArguments(b);
					break;
			}
			return fragment;
		}
	}
}
