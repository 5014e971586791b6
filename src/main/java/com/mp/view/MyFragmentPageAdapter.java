/*
 * Serves a fixed list of fragments as ViewPager pages, page n being list element n.
 */
package com.mp.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a ViewPager, one fragment each, in list order.
 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {
	ArrayList<Fragment> list;

	public MyFragmentPageAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		// The list is kept by reference, so its order decides the page numbers.
		this.list = list;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
