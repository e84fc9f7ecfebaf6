/*
 * Serves pager pages from a caller's fragment list: page n is list element n, and the page count
 * is the list size.
 */
package com.lorsara.runningseven;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/** Pager adapter over a fixed list of fragments. */
public class ListFragmentPagerAdapter extends FragmentPagerAdapter {
	private final List<Fragment> fragments;

	public ListFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is kept by reference, not copied.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
