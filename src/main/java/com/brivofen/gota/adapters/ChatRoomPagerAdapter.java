/*
 * Supplies the five pages of a chat screen to a ViewPager: three group channels with fixed
 * targets, one private-message page and one clan page. getItem builds a new fragment on each call
 * and passes its target and message type through an argument Bundle. getCount fixes the page count
 * at 5, which has to match the switch cases. The clan page reads the static ArmyManager state at
 * the moment it is built, so it reflects whatever clan is loaded then.
 */
package com.brivofen.gota.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.GroupMessagesFragment;
import com.brivofen.gota.PrivateMessagesFragment;
import com.brivofen.gota.storage.ArmyManager;
import com.brivofen.gota.storage.MessagesManager.MESSAGE_TARGET;
import com.brivofen.gota.vo.server.MessageType;

public class ChatRoomPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Constructor of the class.
	 */
	public ChatRoomPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	/**
	 * @see androidx.fragment.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		
		// Positions 0 to 2 differ only in the MESSAGE_TARGET they use, and its name() string is
		// stored as both the target id and the display target.
		switch (position)
		{
			case 0:				
				GroupMessagesFragment fragmentGettingStarted = new GroupMessagesFragment();
				
				Bundle bundleGettingStarted = new Bundle();
				bundleGettingStarted.putString(GroupMessagesFragment.TO_ID, MESSAGE_TARGET.GETTING_STARTED.name());
				bundleGettingStarted.putString(GroupMessagesFragment.TO, MESSAGE_TARGET.GETTING_STARTED.name());
				bundleGettingStarted.putString(GroupMessagesFragment.MESSAGE_TYPE, MessageType.GROUP.name());
				fragmentGettingStarted.setArguments(bundleGettingStarted);
				
				return fragmentGettingStarted;
			
			case 1:			
				GroupMessagesFragment fragmentTaT = new GroupMessagesFragment();
				
				Bundle bundleTaT = new Bundle();
				bundleTaT.putString(GroupMessagesFragment.TO_ID, MESSAGE_TARGET.TIPS_AND_TRICKS.name());
				bundleTaT.putString(GroupMessagesFragment.TO, MESSAGE_TARGET.TIPS_AND_TRICKS.name());
				bundleTaT.putString(GroupMessagesFragment.MESSAGE_TYPE, MessageType.GROUP.name());
				fragmentTaT.setArguments(bundleTaT);
				
				return fragmentTaT;
			
			case 2:			
				GroupMessagesFragment fragmentGeneral = new GroupMessagesFragment();
				
				Bundle bundleGeneral = new Bundle();
				bundleGeneral.putString(GroupMessagesFragment.TO_ID, MESSAGE_TARGET.GENERAL.name());
				bundleGeneral.putString(GroupMessagesFragment.TO, MESSAGE_TARGET.GENERAL.name());
				bundleGeneral.putString(GroupMessagesFragment.MESSAGE_TYPE, MessageType.GROUP.name());
				fragmentGeneral.setArguments(bundleGeneral);
				
				return fragmentGeneral;	
				
			case 3:
				PrivateMessagesFragment fragmenPrivate = new PrivateMessagesFragment();
				
				Bundle bundlePrivate = new Bundle();				
				// The private page receives only the message type, stored under
				// GroupMessagesFragment's key, with no TO or TO_ID at all.
				bundlePrivate.putString(GroupMessagesFragment.MESSAGE_TYPE, MessageType.PRIVATE.name());
				fragmenPrivate.setArguments(bundlePrivate);
				
				return fragmenPrivate;
				
			case 4:
				
				GroupMessagesFragment fragmentClan = new GroupMessagesFragment();
				
				Bundle bundleClan = new Bundle();
				
				// When ArmyManager.clan is null, neither TO_ID nor TO is put, so the clan page
				// gets only the CLAN message type.
				if (ArmyManager.clan!=null) {
					bundleClan.putString(GroupMessagesFragment.TO_ID, ArmyManager.army.getClanId());
					bundleClan.putString(GroupMessagesFragment.TO, ArmyManager.clan.getName());
				}
				
				bundleClan.putString(GroupMessagesFragment.MESSAGE_TYPE, MessageType.CLAN.name());
				
				fragmentClan.setArguments(bundleClan);
				
				return fragmentClan;
				
			// Any position other than 0 to 4 yields null.
			default:
				return null;
		}
    }
	
	@Override
	public int getCount() {
		// Must equal the number of cases handled in getItem, positions 0 to 4.
		return 5;
	}
	
}
