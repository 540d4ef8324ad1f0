/*
 * Supplies two pages for a country administration screen, general settings and military projects.
 * Both receive the CountryV2 given to the constructor as a Serializable argument, and getCount
 * fixes the page count at 2 to match getItem's cases.
 */
package com.brivofen.gota.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.brivofen.gota.CountryAdminGeneralFragment;
import com.brivofen.gota.CountryMilitaryProjectsFragment;
import com.brivofen.gota.vo.server.CountryV2;

public class ChiefCommanderPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Bundle key under which both pages receive the country object.
	 */
	public static final String COUNTRY = "COUNTRY";
	private final CountryV2 country;
	/**
	 * Constructor of the class.
	 */
	public ChiefCommanderPagerAdapter(FragmentManager fm, CountryV2 country) {
		super(fm);
		this.country = country;
	}
	
	/**
	 * @see androidx.fragment.app.FragmentPagerAdapter#getItem(int)
	 */
	@Override
	public Fragment getItem(int position) {
		
		Bundle bundle;
		
		switch (position)
		{
			case 0:
				// Each page gets its own new Bundle, so arguments set on one page never reach the
				// other.
				bundle = new Bundle();
				bundle.putSerializable(COUNTRY, country);
				CountryAdminGeneralFragment fragmentGetGeneral = new CountryAdminGeneralFragment();
				fragmentGetGeneral.setArguments(bundle);
				
				return fragmentGetGeneral;
			
			case 1:		
				bundle = new Bundle();
				bundle.putSerializable(COUNTRY, country);
				CountryMilitaryProjectsFragment fragmentMilitaryProjects = new CountryMilitaryProjectsFragment();
				// The literal false is autoboxed to a Boolean and stored as a Serializable, so the
				// projects page is opened with IS_VIEW_ONLY off.
				bundle.putSerializable("IS_VIEW_ONLY", false);
				fragmentMilitaryProjects.setArguments(bundle);
				
				return fragmentMilitaryProjects;
				
			default:
				return null;
		}
    }

	
	/* (non-Javadoc)
	 * @see androidx.viewpager.widget.PagerAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// Must equal the number of cases in getItem, positions 0 and 1.
		return 2;
	}
	
}
