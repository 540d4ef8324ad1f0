package com.brivofen.gota.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.ActionsFragment;
import com.brivofen.gota.AuctionsFragment;
import com.brivofen.gota.HQFragment;
import com.brivofen.gota.RanksFragment;
import com.brivofen.gota.WorldMapFragment;

/**
 * The five pages of the home base, in the order the side buttons and the advisor use: ranks,
 * auctions, actions (HomeBaseActivity.ACTIONS_FRAGMENT), HQ (HomeBaseActivity.MAIN_FRAGMENT) and
 * the world map.
 */
public class HomeBaseInformationPagerAdapter extends FragmentPagerAdapter {

	public HomeBaseInformationPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new RanksFragment();
		case 1:
			return new AuctionsFragment();
		case 2:
			return new ActionsFragment();
		case 3:
			return new HQFragment();
		case 4:
			return new WorldMapFragment();
		default:
			return null;
		}
	}

	@Override
	public int getCount() {
		// One page per case in getItem.
		return 5;
	}

}
