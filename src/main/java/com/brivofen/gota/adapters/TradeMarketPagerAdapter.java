package com.brivofen.gota.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.MarketFragment;
import com.brivofen.gota.TrendsFragment;

/**
 * Pages of the trade center: the natural resources trend, then the market (swipe left).
 */
public class TradeMarketPagerAdapter extends FragmentPagerAdapter {

	public TradeMarketPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new TrendsFragment();
		case 1:
			return new MarketFragment();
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
