package com.brivofen.gota.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.EventsActiveFragment;
import com.brivofen.gota.EventsLeadersFragment;

/**
 * Tabs of the events screen: the active event, and its leaders.
 */
public class EventsPagerAdapter extends FragmentPagerAdapter {

	public EventsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
		case 0:
			return new EventsActiveFragment();
		case 1:
			return new EventsLeadersFragment();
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
