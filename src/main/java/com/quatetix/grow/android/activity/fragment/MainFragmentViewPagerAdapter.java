/*
 * Pages a fixed list of fragments in a view pager without giving the fragments a container. A
 * fragment not yet added is added to the fragment manager with no container, and its view is then
 * put into the pager by hand. Page events from the pager are forwarded to an optional
 * OnExtraPageChangeListener. The constructor installs the adapter and itself as page listener, so
 * the fragment list must be complete when it is built.
 */
package com.quatetix.grow.android.activity.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.quatetix.grow.android.widget.HackyViewPager;

import java.util.List;

/**
 * Shows the main tabs' fragments as the pages of the view pager. It attaches itself to the pager;
 * each fragment is added to the fragment manager once and its view is kept while off screen.
 */
public class MainFragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	private final FragmentManager fragmentManager;
	private final List<Fragment> fragments;
	private OnExtraPageChangeListener onExtraPageChangeListener;

	public MainFragmentViewPagerAdapter(FragmentManager fragmentManager, HackyViewPager viewPager, List<Fragment> fragments) {
		this.fragmentManager = fragmentManager;
		this.fragments = fragments;
		viewPager.setAdapter(this);
		// This replaces any page listener set on the pager before.
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((Fragment) object).getView();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		if (!fragment.isAdded()) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			// Added under its class's simple name and with no container id, so the fragment
			// manager does not place the view itself.
			ft.add(fragment, fragment.getClass().getSimpleName());
			ft.commit();
			// Runs the add at once so the fragment's view exists when getView is called just
			// below.
			fragmentManager.executePendingTransactions();
		}
		View view = fragment.getView();
		// A view not yet created, or already attached, is not added. Adding a view that already
		// has a parent throws.
		if (view != null && view.getParent() == null) {
			container.addView(view);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only the view leaves the pager. The fragment stays added, so instantiateItem later skips
		// the transaction and reuses the same view.
		container.removeView(((Fragment) object).getView());
	}

	public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
		this.onExtraPageChangeListener = onExtraPageChangeListener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}

	/** Page events passed on to the activity. */
	public static class OnExtraPageChangeListener {
		/**
		 * Empty bodies let a subclass override only the events it needs.
		 */
		public void onExtraPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onExtraPageSelected(int position) {
		}

		public void onExtraPageScrollStateChanged(int state) {
		}
	}
}
