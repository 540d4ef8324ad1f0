package com.brivofen.gota.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.TechCapabilitiesFragment;
import com.brivofen.gota.TechLevelFragment;

/**
 * Tabs of the military tech screen: technology level, and capabilities.
 */
public class MilitaryTechPagerAdapter extends FragmentPagerAdapter {

	public MilitaryTechPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new TechLevelFragment();
		case 1:
			return new TechCapabilitiesFragment();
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
