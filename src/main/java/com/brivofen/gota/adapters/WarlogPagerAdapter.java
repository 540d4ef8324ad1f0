package com.brivofen.gota.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.WarlogColonyFragment;
import com.brivofen.gota.WarlogGlobalNewsFragment;

/**
 * Tabs of the war log: the attacks log, and global news.
 */
public class WarlogPagerAdapter extends FragmentPagerAdapter {

	public WarlogPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new WarlogColonyFragment();
		case 1:
			return new WarlogGlobalNewsFragment();
		default:
			return null;
		}
	}

	@Override
	public int getCount() {
		// One page per case in getItem.
		return 2;
	}

}
