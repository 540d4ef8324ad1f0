package com.brivofen.gota.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.CountryAdminGeneralFragment;
import com.brivofen.gota.CountryMilitaryProjectsFragment;
import com.brivofen.gota.vo.server.CountryV2;

/**
 * Tabs of the president screen: the country, and its military projects. Both get the CountryV2 under COUNTRY.
 */
public class PresidentPagerAdapter extends FragmentPagerAdapter {

	private final CountryV2 country;

	public PresidentPagerAdapter(FragmentManager fm, CountryV2 country) {
		super(fm);
		this.country = country;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("COUNTRY", country);

		switch (position) {
		case 0:
			CountryAdminGeneralFragment generalFragment = new CountryAdminGeneralFragment();
			generalFragment.setArguments(bundle);
			return generalFragment;
		case 1:
			// The president may unlock and upgrade projects.
			bundle.putSerializable("IS_VIEW_ONLY", false);
			CountryMilitaryProjectsFragment projectsFragment = new CountryMilitaryProjectsFragment();
			projectsFragment.setArguments(bundle);
			return projectsFragment;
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
