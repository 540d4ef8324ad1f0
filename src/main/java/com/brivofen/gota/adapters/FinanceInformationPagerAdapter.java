package com.brivofen.gota.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.ClanFragment;
import com.brivofen.gota.CountryFragment;

/**
 * Pages of the finance screen: the clan, then the country.
 */
public class FinanceInformationPagerAdapter extends FragmentPagerAdapter {

	public FinanceInformationPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new ClanFragment();
		case 1:
			return new CountryFragment();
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
