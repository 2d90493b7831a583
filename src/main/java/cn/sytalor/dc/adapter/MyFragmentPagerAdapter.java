/*
 * Serves fragments from a given list by position. FragmentPagerAdapter calls getItem only when the
 * FragmentManager has no fragment for that position yet, and keeps created fragments there.
 */
package cn.sytalor.dc.adapter;

import java.util.ArrayList;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * ViewPager 的 Fragment 适配器：按给定的 Fragment 集合逐页显示.
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragmentsList;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// Stored by reference, so changing the list after construction changes what getCount
		// reports.
		this.fragmentsList = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
