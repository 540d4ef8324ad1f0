/*
 * Creates the country screen's tab fragments by position for a FragmentPagerAdapter, and the
 * caller's tabSize decides how many of the four tabs exist. The first three tabs (general,
 * leadership and military projects) receive the serialized country in their arguments. The fourth,
 * country messages, is addressed by the current army's country code.
 */
package com.brivofen.gota.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.CountryGeneralFragment;
import com.brivofen.gota.CountryLeadershipFragment;
import com.brivofen.gota.CountryMilitaryProjectsFragment;
import com.brivofen.gota.DiplomacyMessagesFragment;
import com.brivofen.gota.GroupMessagesFragment;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.vo.server.CountryV2;
import com.brivofen.gota.vo.server.MessageType;

public class CountryPagerAdapter extends FragmentPagerAdapter {
    /**
     * This is the tab count that getCount returns, so the pager asks for positions 0 to tabSize-1.
     * Only positions 0 to 3 produce a fragment, and higher ones return null.
     */
    private int tabSize = 2;
	public static final String COUNTRY = "COUNTRY";
	private final CountryV2 country;

	public CountryPagerAdapter(FragmentManager fm, CountryV2 country, int tabSize) {
		super(fm);
		this.country = country;
		this.tabSize = tabSize;
	}

	@Override
	public Fragment getItem(int position) {
		
		Bundle args = new Bundle();
		
		args.putSerializable(COUNTRY, country);
		
		switch (position) {
		case 0:
			CountryGeneralFragment countryGeneralFragment = new CountryGeneralFragment();
			countryGeneralFragment.setArguments(args);
			return countryGeneralFragment;
		case 1:
			CountryLeadershipFragment countryLeadershipFragment = new CountryLeadershipFragment();
			countryLeadershipFragment.setArguments(args);
			return countryLeadershipFragment;
		case 2:
			CountryMilitaryProjectsFragment countryMilitaryProjectsFragment = new CountryMilitaryProjectsFragment();
            // Only the military projects tab adds IS_VIEW_ONLY. The bundle is new on each getItem
            // call, so the flag does not reach other tabs.
            args.putSerializable("IS_VIEW_ONLY", true);
            countryMilitaryProjectsFragment.setArguments(args);
			return countryMilitaryProjectsFragment;
		case 3:
            DiplomacyMessagesFragment diplomacyMessagesFragment = new DiplomacyMessagesFragment();
            // The messages tab gets its own bundle without the country. If ArmyManager.army is
            // null, only the message type is set.
            Bundle bundle = new Bundle();
            if (ArmyManager.army != null) {
                bundle.putString(GroupMessagesFragment.TO_ID, ArmyManager.army.getCountryCode());
                bundle.putString(GroupMessagesFragment.TO, ArmyManager.army.getCountryCode());
            }

            bundle.putString(GroupMessagesFragment.MESSAGE_TYPE, MessageType.COUNTRY.name());
            diplomacyMessagesFragment.setArguments(bundle);
			return diplomacyMessagesFragment;
		}
		
		return null;
	}

	@Override
	public int getCount() {
		return tabSize;
	}

}
