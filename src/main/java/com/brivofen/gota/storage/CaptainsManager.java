/*
 * Holds fixed game data for four captain types: descriptions keyed by captain name, rank
 * progression tables, and a findings map for the Scavengers captain. All of it is built once in
 * the private constructor, which runs the first time getInstance is called. The two static helpers
 * need no instance: one maps a captain name and rank to a badge drawable, and the other finds a
 * captain by name in a list the caller supplies.
 */
package com.brivofen.gota.storage;

import android.util.Pair;

import com.brivofen.armytycoon2.R;
import com.brivofen.gota.vo.client.CaptainInformation;
import com.brivofen.gota.vo.client.CaptainProgress;
import com.brivofen.gota.vo.server.Captain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CaptainsManager
{
	/**
	 * Equals the third value of the last row in the shared combat progress table (50), which
	 * matches the 5% to 50% range in the descriptions.
	 */
	public static final int MAX_CAPTAIN_PRECENTAGE = 50;
	public static final String INFANTRY_CORPS_CAPTAIN = "Infantry Corps Captain";
	public static final String AIR_FORCE_CAPTAIN = "Air Force Captain";
	public static final String NAVAL_FORCE_CAPTAIN = "Naval Force Captain";
	public static final String SCAVENGERS_CAPTAIN = "Scavengers Captain";
	
	
	/**
	 * Keyed by the name constants below; the LinkedHashMap keeps insertion order, so iteration
	 * yields Infantry, Air, Naval, then Scavengers.
	 */
	public Map<String, CaptainInformation> captainsInformation;
	/**
	 * The three combat captains map to the same list instance, so changing the list through one
	 * key changes it for all three.
	 */
	public Map<String, List<CaptainProgress>> captainProgress;
	/**
	 * Empty after construction, since initCaptainsInformation puts nothing into it.
	 */
	public Map<ResourceType, Pair<Integer,Integer>> scavengersFindings;
	
	public enum ResourceType 
	{
	    GOLD, POWER, OIL, CRYSTALS
	}
	
	private static CaptainsManager captainsManager;
	
	/**
	 * The first call builds the instance and all its tables; every later call returns that same
	 * object.
	 */
	public static CaptainsManager getInstance() 
	{
		if(captainsManager == null) 
		{
			captainsManager = new CaptainsManager();
		}
		
		return captainsManager;
	}
	
	private CaptainsManager()
	{
		initCaptainsInformation();
	}
	
	/**
	 * For the Air, Naval and Infantry captains, p values 2 to 10 pick the matching numbered badge,
	 * and any other p (0, 1, negative, above 10) picks badge 01. For example,
	 * (NAVAL_FORCE_CAPTAIN, 4) gives navy_badge_04 and (NAVAL_FORCE_CAPTAIN, 11) gives
	 * navy_badge_01. A null captainName throws NullPointerException because equals is called on
	 * it.
	 */
	public static int getCaptainBadge(final String captainName,final int p)
	{
		if(captainName.equals(AIR_FORCE_CAPTAIN))
		{
			switch(p)
			{
			case 2:
				return R.drawable.air_badge_02;
			case 3:
				return R.drawable.air_badge_03;
			case 4:
				return R.drawable.air_badge_04;
			case 5:
				return R.drawable.air_badge_05;
			case 6:
				return R.drawable.air_badge_06;
			case 7:
				return R.drawable.air_badge_07;
			case 8:
				return R.drawable.air_badge_08;
			case 9:
				return R.drawable.air_badge_09;	
			case 10:
				return R.drawable.air_badge_10;		
			default:
			return R.drawable.air_badge_01;
			}
		}
		
		if(captainName.equals(NAVAL_FORCE_CAPTAIN))
		{
			switch(p)
			{
			case 2:
				return R.drawable.navy_badge_02;
			case 3:
				return R.drawable.navy_badge_03;
			case 4:
				return R.drawable.navy_badge_04;
			case 5:
				return R.drawable.navy_badge_05;
			case 6:
				return R.drawable.navy_badge_06;
			case 7:
				return R.drawable.navy_badge_07;
			case 8:
				return R.drawable.navy_badge_08;
			case 9:
				return R.drawable.navy_badge_09;	
			case 10:
				return R.drawable.navy_badge_10;		
			default:
			return R.drawable.navy_badge_01;
			}
		}

		if(captainName.equals(INFANTRY_CORPS_CAPTAIN))
		{
			switch(p)
			{
			case 2:
				return R.drawable.army_badge_02;
			case 3:
				return R.drawable.army_badge_03;
			case 4:
				return R.drawable.army_badge_04;
			case 5:
				return R.drawable.army_badge_05;
			case 6:
				return R.drawable.army_badge_06;
			case 7:
				return R.drawable.army_badge_07;
			case 8:
				return R.drawable.army_badge_08;
			case 9:
				return R.drawable.army_badge_09;	
			case 10:
				return R.drawable.army_badge_10;		
			default:
			return R.drawable.army_badge_01;
			}
		}
		

		
		// The Scavengers captain and any unrecognised name reach this line and get the first air
		// badge, whatever p is.
		return R.drawable.air_badge_01;
	}
	
	private void initCaptainsInformation()
	{
		captainsInformation = new LinkedHashMap<String, CaptainInformation>();
		
		String description1 = "The Infantry Corps captain can enhance your attack points by an additional percentage ranging from 5% to 50%. "+
						"This particular captain will grant these bonus points when you engage in these attacks: "+
						"Steal gold, steal resources, steal natural resources, total war, and sabotage production.";
		
		captainsInformation.put(INFANTRY_CORPS_CAPTAIN, new CaptainInformation(INFANTRY_CORPS_CAPTAIN, description1, "Infantry Corps attack bonus",10));
		
		String description2 = "The Air Force captain can enhance your attack points by an additional percentage ranging from 5% to 50%. "+
				"This particular captain will grant these bonus points when you engage in these attacks: "+
		"destroy production, defense forces fist, and sonic strike.";
		
		captainsInformation.put(AIR_FORCE_CAPTAIN, new CaptainInformation(AIR_FORCE_CAPTAIN, description2, "Air Force attack bonus",50));
		
		String description3 = "The Naval Force captain can enhance your attack points by an additional percentage ranging from 5% to 50%. "+
				"This particular captain will grant these bonus points when you engage in these attacks: "+
		"destroy production, defense forces fist, and underwater strike.";
		
		captainsInformation.put(NAVAL_FORCE_CAPTAIN, new CaptainInformation(NAVAL_FORCE_CAPTAIN, description3, "Naval Force attack bonus",75));

		String description4 = "The Scavengers captain possesses the ability to locate forsaken natural resources and hostile units, "+
				"and upon discovery, can facilitate their transportation to your army.";
		
		captainsInformation.put(SCAVENGERS_CAPTAIN, new CaptainInformation(SCAVENGERS_CAPTAIN, description4, "Explore for army units",100));
		
		//calculating each captain bonuses progress to next rank (each bonus defined for each rank)
		List<CaptainProgress> progressFormula = new ArrayList<CaptainProgress>();
		// The ten rows chain together: each row's first value equals the previous row's second
		// value (0-5, 5-15, 15-35, and so on up to 585-755). The third value rises by 5 per row,
		// from 5 to 50.
		progressFormula.add(new CaptainProgress(0, 5, 5));
		progressFormula.add(new CaptainProgress(5, 15, 10));
		progressFormula.add(new CaptainProgress(15, 35, 15));
		progressFormula.add(new CaptainProgress(35, 75, 20));
		progressFormula.add(new CaptainProgress(75, 135, 25));
		progressFormula.add(new CaptainProgress(135, 215, 30));
		progressFormula.add(new CaptainProgress(215, 315, 35));
		progressFormula.add(new CaptainProgress(315, 435, 40));
		progressFormula.add(new CaptainProgress(435, 585, 45));
		progressFormula.add(new CaptainProgress(585, 755, 50));
		
		//Points needed for each rank for Scavengers captain bonus
		List<CaptainProgress> progressFormulaExpeditions = new ArrayList<CaptainProgress>();
		// Five contiguous rows in steps of 50 (0-50 up to 200-250), with the third value counting
		// 1 to 5.
		progressFormulaExpeditions.add(new CaptainProgress(0, 50, 1));
		progressFormulaExpeditions.add(new CaptainProgress(50, 100, 2));
		progressFormulaExpeditions.add(new CaptainProgress(100, 150, 3));
		progressFormulaExpeditions.add(new CaptainProgress(150, 200, 4));
		progressFormulaExpeditions.add(new CaptainProgress(200, 250, 5));
		
		// A LinkedHashMap again keeps the same captain order as captainsInformation.
		captainProgress = new LinkedHashMap<String, List<CaptainProgress>>();
		captainProgress.put(INFANTRY_CORPS_CAPTAIN, progressFormula);
		captainProgress.put(AIR_FORCE_CAPTAIN, progressFormula);
		captainProgress.put(NAVAL_FORCE_CAPTAIN, progressFormula);
		captainProgress.put(SCAVENGERS_CAPTAIN, progressFormulaExpeditions);
		
		//Findings for scavengers captain
		@SuppressWarnings("serial")
		Map<ResourceType,Pair<Integer, Integer>> finding =  new HashMap<ResourceType, Pair<Integer, Integer>>()
		{
		};
		
		// The anonymous HashMap subclass has an empty body, so the assigned map holds no entries.
		scavengersFindings = finding;
	}
	
	/**
	 * Scans the list in order and returns the first captain whose name equals the argument, so
	 * with duplicate names the earliest one wins. A null list, an empty list or no match all
	 * return null.
	 */
	public static Captain getCaptainByName(String name,  List<Captain> captainsList)
	{
		if(captainsList == null)
			return null;
		
		for(Captain captain : captainsList)
		{
			if(captain.getName().equals(name))
				return captain;
		}
		
		return null;
	}
}
