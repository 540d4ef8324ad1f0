/*
 * Serves the two diplomacy tabs to a FragmentPagerAdapter: wars at position 0 and country messages
 * at position 1. The messages fragment gets the current army's country code as both recipient id
 * and name. It gets neither when ArmyManager.army is null.
 */
package com.brivofen.gota.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.DiplomacyMessagesFragment;
import com.brivofen.gota.DiplomacyWarsFragment;
import com.brivofen.gota.GroupMessagesFragment;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.vo.server.MessageType;

public class DiplomacyPagerAdapter extends FragmentPagerAdapter{

	public DiplomacyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		
		switch (position) {
		case 0:
			return new DiplomacyWarsFragment();
		case 1:
            DiplomacyMessagesFragment messagesFragment = new DiplomacyMessagesFragment();
            Bundle bundle = new Bundle();
            if (ArmyManager.army != null) {
                bundle.putString(GroupMessagesFragment.TO_ID, ArmyManager.army.getCountryCode());
                bundle.putString(GroupMessagesFragment.TO, ArmyManager.army.getCountryCode());
            }

            bundle.putString(GroupMessagesFragment.MESSAGE_TYPE, MessageType.COUNTRY.name());
            messagesFragment.setArguments(bundle);
            return messagesFragment;
		}
		
		// This is reached only for positions other than 0 and 1, and the fixed count of 2 keeps
		// the pager from asking for those.
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
