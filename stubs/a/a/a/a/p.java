// Stand-in for the fragment pager adapter of the fragment library the Norratia code is built on:
// a PagerAdapter for the served android.support.v4.view.ViewPager whose pages are framework
// fragments, each added once to the pager and detached, not dropped, when it leaves the window.
package a.a.a.a;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class p extends PagerAdapter {

	private final FragmentManager manager;
	private FragmentTransaction transaction;

	public p(j fragmentManager) {
		this.manager = fragmentManager.manager;
	}

	/** The number of pages. */
	public abstract int a();

	/** Makes the fragment for a page. */
	public abstract e a(int position);

	@Override
	public int getCount() {
		return a();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) {
			transaction = manager.beginTransaction();
		}
		// The tag finds the page again after a detach or after the activity is recreated.
		String tag = "pager:" + container.getId() + ":" + position;
		Fragment fragment = manager.findFragmentByTag(tag);
		if (fragment != null) {
			transaction.attach(fragment);
		} else {
			fragment = a(position);
			transaction.add(container.getId(), fragment, tag);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = manager.beginTransaction();
		}
		transaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitNowAllowingStateLoss();
			transaction = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
