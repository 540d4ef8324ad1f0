/*
 * Manages the game's military projects: a fixed catalog of ten project descriptors, the dialogs
 * for building and claiming a project, and a per-country list of build counters kept in
 * SharedPreferences. Building goes through openBuildDialog, which shows resource requirements from
 * getRequirements; on confirm it subtracts them from ArmyManager's natural resources and saves the
 * army. Claiming goes through openClaimDialog, which rolls three reward options and stores each
 * option's numbers as tags on its button. A tap then reports the country tax to the server, and
 * only a successful reply applies the reward and removes the project's counter. The static
 * militaryProjectCounters map is shared by all static methods and stays null, so lookups return
 * null, until init loads it or addMilitaryProjectCounter creates it.
 */
package com.brivofen.gota.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brivofen.armytycoon2.R;
import com.brivofen.gota.MilitaryProjectsActivity;
import com.brivofen.gota.dialogs.GeneralDialogCallBack;
import com.brivofen.gota.services.RemoteService;
import com.brivofen.gota.utils.DateUtils;
import com.brivofen.gota.utils.ImageUtils;
import com.brivofen.gota.utils.MathUtils;
import com.brivofen.gota.vo.client.ActionResult;
import com.brivofen.gota.vo.client.MilitaryProjectCounter;
import com.brivofen.gota.vo.client.MilitaryProjectDescriptor;
import com.brivofen.gota.vo.server.AttackUnit;
import com.brivofen.gota.vo.server.CountryV2;
import com.brivofen.gota.vo.server.MilitaryProjectInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Combines one lazily created instance, which owns the project catalog, with static state and
 * static methods; the dialog and counter methods are static and never touch the instance.
 */
public class MilitaryProjectsManager {

	private static MilitaryProjectsManager militaryProjectsManager;
	/**
	 * Maps a country code to the counters recorded for that country. The lookup, add and remove
	 * methods each check for null before using it.
	 */
	public static Map<String, List<MilitaryProjectCounter>> militaryProjectCounters = null;
	
	/**
	 * Maps project name to descriptor and is filled once by the constructor. Because it is a
	 * LinkedHashMap, iteration follows the order in which initMilitaryProjects inserts the
	 * entries.
	 */
	public Map<String, MilitaryProjectDescriptor> militaryProjects;

	/**
	 * Only loads the counter map from local storage; the catalog is built separately on the first
	 * getInstance call.
	 */
	public static void init(final Activity activity) {
		loadMilitaryProjectsCounter(activity);
	}
	
	/**
	 * Creates the single instance on the first call, which is when the ten-entry catalog is built;
	 * later calls return that same object.
	 */
	public static MilitaryProjectsManager getInstance() {
		if (militaryProjectsManager == null){
			militaryProjectsManager = new MilitaryProjectsManager();
		}
		return militaryProjectsManager;
	}
	
	private MilitaryProjectsManager() {
		initMilitaryProjects();
	}

	/**
	 * Returns the first counter in the country's list whose name equals projectName exactly, or
	 * null when the map, the country's list or a match is missing. This lookup is case-sensitive,
	 * while removeMilitaryProjectCounter matches names ignoring case.
	 */
	public static MilitaryProjectCounter getMilitaryProjectCounter(final MilitaryProjectsActivity activity, String countryCode, String projectName) {
		if (militaryProjectCounters == null) {
			return null;
		}
		if (militaryProjectCounters != null) {
			if (militaryProjectCounters.get(countryCode) == null) {
				return null;
			}
			for (MilitaryProjectCounter pc : militaryProjectCounters.get(countryCode)) {
				if (pc.getMilitaryProjectName().equals(projectName)) {
					return pc;
				}
			}
		}
		return null;
	}
	
	/**
	 * Fills the catalog with ten descriptors keyed by their ArmyConstants names. Each entry passes
	 * its numbers and three Pair ranges straight to MilitaryProjectDescriptor. The local Integer
	 * variables feed only the middle Pair and are reused across entries. For example, 50, the
	 * upper bound of the first project, becomes the lower bound of the third, and 75, the upper
	 * bound of the second, becomes the lower bound of the fourth.
	 */
	private void initMilitaryProjects() {

		this.militaryProjects = new LinkedHashMap<>();

		Integer patriotismPointsOption2Min = 25;
		Integer patriotismPointsOption2Max = 50;
		
		militaryProjects.put(ArmyConstants.INTERCONTINENTAL_RADAR, new MilitaryProjectDescriptor(ArmyConstants.INTERCONTINENTAL_RADAR, 800, 1, 10000000L, 0L, 10L, 
				new Pair<Long, Long>(50000000L,70000000L), 
				new Pair<Integer, Integer>(patriotismPointsOption2Min,patriotismPointsOption2Max),
				new Pair<Integer, Integer>(1,2) ));
		

		Integer patriotismPointsOption2Max2 = 75;
		
		militaryProjects.put(ArmyConstants.CYBER_WARFARE_FACILITY, new MilitaryProjectDescriptor(ArmyConstants.CYBER_WARFARE_FACILITY, 1200, 2, 50000000L, 0L, 10L, 
				new Pair<Long, Long>(75000000L,90000000L), 
				new Pair<Integer, Integer>(40,patriotismPointsOption2Max2),
				new Pair<Integer, Integer>(2, 4) ));
		

		Integer patriotismPointsOption2Max3 = 85;

		militaryProjects.put(ArmyConstants.UNDERWATER_STEALTH_BASE, new MilitaryProjectDescriptor(ArmyConstants.UNDERWATER_STEALTH_BASE, 2200, 3, 150000000L, 0L, 10L, 
				new Pair<Long, Long>(95000000L,115000000L), 
				new Pair<Integer, Integer>(patriotismPointsOption2Max,patriotismPointsOption2Max3),
				new Pair<Integer, Integer>(4, 6) ));
		

		Integer patriotismPointsOption2Min4 = patriotismPointsOption2Max2;
		Integer patriotismPointsOption2Max4 = 115;

		militaryProjects.put(ArmyConstants.MILITARY_SPACE_STATION, new MilitaryProjectDescriptor(ArmyConstants.MILITARY_SPACE_STATION, 4200, 4, 250000000L, 0L, 10L, 
				new Pair<Long, Long>(120000000L,145000000L), 
				new Pair<Integer, Integer>(patriotismPointsOption2Min4,patriotismPointsOption2Max4),
				new Pair<Integer, Integer>(6, 8) ));
		
		Integer patriotismPointsOption2Max5 = 125;

		militaryProjects.put(ArmyConstants.ADVANCED_WAR_ROBOTS_PROGRAM, new MilitaryProjectDescriptor(ArmyConstants.ADVANCED_WAR_ROBOTS_PROGRAM, 7500, 5, 350000000L, 0L, 10L, 
				new Pair<Long, Long>(150000000L,165000000L), 
				new Pair<Integer, Integer>(100,patriotismPointsOption2Max5),
				new Pair<Integer, Integer>(8, 12) ));
		
		Integer patriotismPointsRqeuirementOption2Min6 = patriotismPointsOption2Max4;
		Integer patriotismPointsRequirementOption2Max6 = 135;

		militaryProjects.put(ArmyConstants.STEALTH_RESEARCH_CENTER, new MilitaryProjectDescriptor(ArmyConstants.STEALTH_RESEARCH_CENTER, 8800, 6, 500000000L, 0L, 10L, 
				new Pair<Long, Long>(170000000L,185000000L), 
				new Pair<Integer, Integer>(patriotismPointsRqeuirementOption2Min6,patriotismPointsRequirementOption2Max6),
				new Pair<Integer, Integer>(10, 16) ));

		Integer patriotismPointsRqeuirementOption2Min7 = 120;
		Integer patriotismPointsRequirementOption2Max7 = 155;

		militaryProjects.put(ArmyConstants.NAVY_SPECIAL_MATERIALS_LAB, new MilitaryProjectDescriptor(ArmyConstants.NAVY_SPECIAL_MATERIALS_LAB, 9500, 7, 600000000L, 0L, 10L, 
				new Pair<Long, Long>(185000000L,215000000L), 
				new Pair<Integer, Integer>(patriotismPointsRqeuirementOption2Min7,patriotismPointsRequirementOption2Max7),
				new Pair<Integer, Integer>(12, 18) ));

		Integer patriotismPointsRqeuirementOption2Min8 = 150;
		Integer patriotismPointsRequirementOption2Max8 = 700;
		
		// From this entry on, the fifth numeric argument is non-zero (1000, 1500, 2000), where the
		// first seven entries pass 0L.
		militaryProjects.put(ArmyConstants.NAVAL_STEALTH_TECHNOLOGIES_FACILITY, new MilitaryProjectDescriptor(ArmyConstants.NAVAL_STEALTH_TECHNOLOGIES_FACILITY, 10500, 8, 750000000L, 1000L, 10L, 
				new Pair<Long, Long>(215000000L,245000000L), 
				new Pair<Integer, Integer>(patriotismPointsRqeuirementOption2Min8,patriotismPointsRequirementOption2Max8),
				new Pair<Integer, Integer>(14, 20) ));
		
		Integer patriotismPointsRqeuirementOption2Min9 = 280;
		Integer patriotismPointsRequirementOption2Max9 = 800;

		militaryProjects.put(ArmyConstants.SPACE_RESEARCH_EXPLORATION_SPACESHIP, new MilitaryProjectDescriptor(ArmyConstants.SPACE_RESEARCH_EXPLORATION_SPACESHIP, 12500, 9, 850000000L, 1500L, 10L, 
				new Pair<Long, Long>(240000000L,300000000L), 
				new Pair<Integer, Integer>(patriotismPointsRqeuirementOption2Min9,patriotismPointsRequirementOption2Max9),
				new Pair<Integer, Integer>(16, 22) ));

		Integer patriotismPointsRqeuirementOption2Min10 = 400;
		Integer patriotismPointsRequirementOption2Max10 = 1500;

		militaryProjects.put(ArmyConstants.UFO_MATERIALS_WEAPONS_FACTORY, new MilitaryProjectDescriptor(ArmyConstants.UFO_MATERIALS_WEAPONS_FACTORY, 15000, 10, 1000000000L, 2000L, 10L, 
				new Pair<Long, Long>(315000000L,385000000L), 
				new Pair<Integer, Integer>(patriotismPointsRqeuirementOption2Min10,patriotismPointsRequirementOption2Max10),
				new Pair<Integer, Integer>(18, 24) ));
		
	}
	
	/**
	 * Answers with the literal string "TRUE" when a project can be started, and otherwise with a
	 * message to show, so callers compare the result against "TRUE". It reads the country's
	 * MilitaryProjectInfo by descriptor name. A capacity of 0 means the project is not offered in
	 * that country, and completed at or above capacity (e.g. capacity 3, completed 3) means none
	 * are left.
	 */
	public String isMilitaryProjectEnabled(final MilitaryProjectDescriptor mpd, final CountryV2 country) {
		final MilitaryProjectInfo mpi = country.getMilitaryProjectsInfo().get(mpd.getName());
		
		if (mpi.getCapacity() == 0) {
			return "Military project is not available in this country";
		} else if (mpi.getCompleted() >= mpi.getCapacity()) {
			return "No available projects";
		}
		return "TRUE";
	}

	/**
	 * Shows the build dialog after filling the icon, title, reward ranges and requirement rows.
	 * The OK listener is attached after updateMilitaryProjectsDetails, which disables the button
	 * when any resource is short; a disabled button receives no clicks, so the listener cannot
	 * fire in that case.
	 */
	public static void openBuildDialog(final MilitaryProjectsActivity activity, final MilitaryProjectDescriptor militaryProjectDescriptor, final String countryCode, final GeneralDialogCallBack generalDialogCallBack) {
		
		final View layout = activity.getLayoutInflater().inflate(R.layout.military_project_dialog, null);
		updateMilitaryProjectsDetails(militaryProjectDescriptor, layout, activity);
		
		final Button okButton = (Button)layout.findViewById(R.id.btnOk);
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		final AlertDialog alert = builder.create();
		
		// The callback's onOk runs first, then the requirements are subtracted and the army saved,
		// and only then does the dialog close.
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				generalDialogCallBack.onOk();
				substractNaturalResources(militaryProjectDescriptor, activity);
				alert.dismiss();
			}
		});

		// Fires when the dialog is cancelled, for example with the back key. The close button only
		// calls dismiss, which does not invoke this listener, so closing that way reports neither
		// onOk nor onCancel.
		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				generalDialogCallBack.onCancel();
			}
		});

		final Button exitButton = (Button)layout.findViewById(R.id.btnClose);
		
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		
		alert.show();
	}

	/**
	 * Subtracts each of the five requirement amounts from the ArmyManager natural resource of the
	 * same name, then saves the army. The resource names here must match the keys getRequirements
	 * puts. No lower bound is applied, so correct totals depend on the build dialog having allowed
	 * the build only when every amount was covered.
	 */
	private static void substractNaturalResources(final MilitaryProjectDescriptor militaryProjectDescriptor, final MilitaryProjectsActivity activity) {

		final HashMap<String, Integer> requirements = getRequirements(militaryProjectDescriptor);
		ArmyManager.getNaturalResourceByName("Timber").setAmount(ArmyManager.getNaturalResourceByName("Timber").getAmount() - requirements.get("Timber"));
		ArmyManager.getNaturalResourceByName("Iron").setAmount(ArmyManager.getNaturalResourceByName("Iron").getAmount() - requirements.get("Iron"));
		ArmyManager.getNaturalResourceByName("Oil").setAmount(ArmyManager.getNaturalResourceByName("Oil").getAmount() - requirements.get("Oil"));
		ArmyManager.getNaturalResourceByName("Diamonds").setAmount(ArmyManager.getNaturalResourceByName("Diamonds").getAmount() - requirements.get("Diamonds"));
		ArmyManager.getNaturalResourceByName("Uranium").setAmount(ArmyManager.getNaturalResourceByName("Uranium").getAmount() - requirements.get("Uranium"));
		
		ArmyManager.saveArmyOnLocal(activity);
	}
	
	/**
	 * Shows the claim dialog with three freshly rolled reward options. A single listener from
	 * oclClaim is shared by all three option buttons. Its claimed flag therefore blocks a second
	 * claim from any of them while a server call is pending and after a successful claim. Each
	 * button carries its own numbers as view tags.
	 */
	public static void openClaimDialog(final MilitaryProjectsActivity activity, final MilitaryProjectDescriptor militaryProjectDescriptor, final CountryV2 country, final GeneralDialogCallBack generalDialogCallBack) {
		
		final View layout = activity.getLayoutInflater().inflate(R.layout.military_project_claim_dialog, null);
		updateClaimMilitaryProjectsDetails(militaryProjectDescriptor, layout, activity, country);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		final AlertDialog alert = builder.create();
		
		final View.OnClickListener claim = oclClaim(activity, country, generalDialogCallBack, militaryProjectDescriptor, alert);
		final Button btnOption1 = (Button)layout.findViewById(R.id.btnOption1);
		btnOption1.setOnClickListener(claim);

		final Button btnOption2 = (Button)layout.findViewById(R.id.btnOption2);
		btnOption2.setOnClickListener(claim);

		final Button btnOption3 = (Button)layout.findViewById(R.id.btnOption3);
		btnOption3.setOnClickListener(claim);

		alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				generalDialogCallBack.onCancel();
			}
		});

		final Button exitButton = (Button)layout.findViewById(R.id.btnClose);
		
		exitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		
		alert.show();
	}

	/**
	 * Builds the shared claim listener. Each tap reads the gold, patriotism point, special unit
	 * and tax tags that updateRequirementOption set on the tapped button, so those tags must be
	 * set before the dialog is shown.
	 */
	private static View.OnClickListener oclClaim(final MilitaryProjectsActivity activity, final CountryV2 country, final GeneralDialogCallBack generalDialogCallBack, 
			final MilitaryProjectDescriptor militaryProjectDescriptor, final AlertDialog alert) {
		return new View.OnClickListener() {
			// Guards against repeated taps. It is set before the server call and cleared only when
			// payTaxOnServer reports failure, so after a success every further tap is ignored.
			private boolean claimed = false;
			public void onClick(View v) {
				if (claimed) {
					return;
				}
				claimed = true;
				// The tags were stored as autoboxed ints, so each is cast to Integer and unboxed.
				// A missing tag would be null and throw when unboxed here.
				final int gold = (int)(Integer)v.getTag(R.string.military_project_gold);
				final int pp = (int)(Integer)v.getTag(R.string.military_project_pp);
				final int specialUnits = (int)(Integer)v.getTag(R.string.military_project_special_units);
				final int countryTax = (int)(Integer)v.getTag(R.string.military_project_country_tax);
				// The reward, the counter removal and the dialog dismissal all happen only in
				// onOk, after the server accepts the tax. On failure nothing local changes, and
				// the option can be tapped again.
				payTaxOnServer(countryTax, country, militaryProjectDescriptor, activity, new GeneralDialogCallBack() {
					@Override
					public void onOk() {
						applyReward(gold, pp, specialUnits, countryTax, activity);
						removeMilitaryProjectCounter(activity, country.getCountryCode(), militaryProjectDescriptor);
						
						// The exploration spaceship also increments its own stored count, on top
						// of the general completed-project count that applyReward keeps.
						if (militaryProjectDescriptor.getName().equals(ArmyConstants.SPACE_RESEARCH_EXPLORATION_SPACESHIP)) {
							LocalStorageManager.setValue(LocalStorageManager.MILITARY_PROJECT_EXPLORATION_SPACEHIP, LocalStorageManager.getValueOrDefault(LocalStorageManager.MILITARY_PROJECT_EXPLORATION_SPACEHIP, 0) + 1);
							LocalStorageManager.saveNumbersStorageOnLocal(activity);
						}
						
						generalDialogCallBack.onOk();
						alert.dismiss();
					}

					@Override
					public void onCancel() {
						claimed = false;
					}
				});
			
			}
		};
	}

	/**
	 * Applies a claimed option to the army and reports it. Patriotism points are added, and
	 * resources grow by gold minus tax (gold 1,000 with tax 150 adds 850). The unit of one
	 * randomly chosen type gains specialUnits more. Two toasts follow, one for points and units
	 * and one for the net gold. The method then raises the stored completed-project count and
	 * saves both the number storage and the army.
	 */
	private static void applyReward(int gold, final int pp, final int specialUnits, final int countryTax, final MilitaryProjectsActivity activity) {
		ArmyManager.army.setPatriotismPoints(ArmyManager.army.getPatriotismPoints() + pp);
		ArmyManager.army.setResources(ArmyManager.army.getResources() + gold - countryTax);
		
		// The unit type is picked at random from these five names and looked up through
		// ArmyManager.getAttackUnitByName, so each name must match an existing attack unit.
		final List<String> specialUnitsNames = new ArrayList<String>(Arrays.asList(new String[]{"Sabotage platoon", "Advanced hypersonic weapon", "Stealth tanks platoon", "Nuclear bomber", "Underwater aircraft carrier"}));
		
		final AttackUnit attackUnit = ArmyManager.getAttackUnitByName(specialUnitsNames.get(MathUtils.getRandom(0, specialUnitsNames.size())));
		// Adds one per pass, so the net effect is amount plus specialUnits; zero or negative
		// specialUnits leaves the amount unchanged.
		for (int ii=0; ii<specialUnits; ii++) {
			attackUnit.setAmount(attackUnit.getAmount()+1);
		}
		
		final ActionResult actionResultPP = new ActionResult();
		if (pp > 0) {
			actionResultPP.setPatriotismPoints((long)(pp));
		}
		// The toast shows units as specialUnits times 1000 points (e.g. 4 units shows 4000),
		// together with the chosen unit's category.
		if (specialUnits > 0) {
			actionResultPP.setPoints((long)(specialUnits*1000));
			actionResultPP.setUnitCategory(attackUnit.getUnitCategory());
			actionResultPP.setAttack(true);
		}
		ArmyManager.showActionResultsToast(activity, actionResultPP);
		
		final ActionResult actionResultGold = new ActionResult();
		// The net gold shown here, gold minus tax, is the same amount added to resources above.
		actionResultGold.setGoldBalance((long)(gold-countryTax));
		ArmyManager.showActionResultsToast(activity, actionResultGold);
		
		LocalStorageManager.setValue(LocalStorageManager.COMPLETE_MILITARY_PROJECT, LocalStorageManager.getValueOrDefault(LocalStorageManager.COMPLETE_MILITARY_PROJECT, 0) + 1);
		LocalStorageManager.saveNumbersStorageOnLocal(activity);
		
		ArmyManager.saveArmyOnLocal(activity);
	}

	/**
	 * Asks the server, through the Retrofit country API, to complete this project for the country,
	 * passing the tax with "gold" as its kind. The call is asynchronous. Success goes to onOk
	 * without reading the response body. Failure shows a toast and calls onCancel, which lets the
	 * claim listener accept another tap.
	 */
	private static void payTaxOnServer(final int countryTax, final CountryV2 country, final MilitaryProjectDescriptor militaryProjectDescriptor, final MilitaryProjectsActivity activity, final GeneralDialogCallBack generalDialogCallBack) {
		RemoteService.getInstance().getCountryServiceV2Api().completeMilitaryProject("ADMIN", 
									country.getCountryCode(), 
									militaryProjectDescriptor.getName(), 
								    countryTax,
								    "gold",
									new Callback<String>() {
										public void success(final String jsonCountry, final Response response) {
											generalDialogCallBack.onOk();
										} 

										public void failure(final RetrofitError retrofitError) {
											Toast.makeText(activity, "Complete military project error. Please try again!", Toast.LENGTH_LONG).show();
											generalDialogCallBack.onCancel();
										}
									});
	}
	/**
	 * Rolls and fills the three claim options. Each updateRequirementOption call draws new random
	 * values, so reopening the dialog shows different numbers.
	 */
	private static void updateClaimMilitaryProjectsDetails(final MilitaryProjectDescriptor militaryProjectDescriptor,
															final View layout, final MilitaryProjectsActivity activity, final CountryV2 country) {
		updateTitle(militaryProjectDescriptor, layout);
		
		final TextView ppValue1 = (TextView)layout.findViewById(R.id.ppValue1);
		final TextView goldValue1 = (TextView)layout.findViewById(R.id.goldValue1);
		final TextView specialUnitsValue1 = (TextView)layout.findViewById(R.id.specialUnitsValue1);
		final TextView countryTaxValue1 = (TextView)layout.findViewById(R.id.countryTaxValue1);
		final Button btnOption1 = (Button)layout.findViewById(R.id.btnOption1);

		updateRequirementOption(militaryProjectDescriptor, country, layout, ppValue1, goldValue1, specialUnitsValue1, countryTaxValue1, btnOption1, 1);


		final TextView ppValue2 = (TextView)layout.findViewById(R.id.ppValue2);
		final TextView goldValue2 = (TextView)layout.findViewById(R.id.goldValue2);
		final TextView specialUnitsValue2 = (TextView)layout.findViewById(R.id.specialUnitsValue2);
		final TextView countryTaxValue2 = (TextView)layout.findViewById(R.id.countryTaxValue2);
		final Button btnOption2 = (Button)layout.findViewById(R.id.btnOption2);

		updateRequirementOption(militaryProjectDescriptor, country, layout, ppValue2, goldValue2, specialUnitsValue2, countryTaxValue2, btnOption2, 2);
		
		
		final TextView ppValue3 = (TextView)layout.findViewById(R.id.ppValue3);
		final TextView goldValue3 = (TextView)layout.findViewById(R.id.goldValue3);
		final TextView specialUnitsValue3 = (TextView)layout.findViewById(R.id.specialUnitsValue3);
		final TextView countryTaxValue3 = (TextView)layout.findViewById(R.id.countryTaxValue3);
		final Button btnOption3 = (Button)layout.findViewById(R.id.btnOption3);

		updateRequirementOption(militaryProjectDescriptor, country, layout, ppValue3, goldValue3, specialUnitsValue3, countryTaxValue3, btnOption3, 3);
		
		
	}
	/**
	 * Rolls one claim option, shows it in the given views and stores the same numbers as tags on
	 * the option's button for oclClaim to read. Gold, points and units are each a random pick from
	 * the descriptor's option1, option2 and option3 ranges, passed through MathUtils.getValue with
	 * a per-option factor. Option 1 uses 33 for all three values. Option 2 uses 1 for gold, 100
	 * for points and 0 for units. Option 3 uses 100 for gold and units and 0 for points. Any other
	 * option number leaves all four tags at 0 and the views untouched.
	 */
	private static void updateRequirementOption(final MilitaryProjectDescriptor militaryProjectDescriptor, 
												final CountryV2 country,
												final View layout, 
												final TextView ppValue1, 
												final TextView goldValue1, 
												final TextView specialUnitsValue1, 
												final TextView countryTaxValue1,
												final Button btnOption1, 
												int option) {
		int pp = 0;
		int specialUnits = 0;
		int countryTax = 0;
		int gold = 0;
		if (option == 1) {
			long option1Percent = 33;
			gold = MathUtils.getValue(option1Percent, MathUtils.getRandom(militaryProjectDescriptor.getOption1().first, militaryProjectDescriptor.getOption1().second));
			pp = MathUtils.getValue(option1Percent, MathUtils.getRandom(militaryProjectDescriptor.getOption2().first, militaryProjectDescriptor.getOption2().second));
			specialUnits = MathUtils.getValue(option1Percent, MathUtils.getRandom(militaryProjectDescriptor.getOption3().first, militaryProjectDescriptor.getOption3().second));
			// The tax is derived from the rolled gold and getCountryTaxRate. The label shows the
			// tax with a leading minus sign, followed by the rate and a percent sign in brackets.
			countryTax = MathUtils.getValue(getCountryTaxRate(country), gold);
			
			goldValue1.setText(DateUtils.getCommaSeperatedNumber(gold));
			ppValue1.setText(DateUtils.getCommaSeperatedNumber(pp));
			specialUnitsValue1.setText(DateUtils.getCommaSeperatedNumber(specialUnits));
			countryTaxValue1.setTag(countryTax);
			countryTaxValue1.setText(String.format("-%s(%s%%)", DateUtils.getCommaSeperatedNumber(countryTax), getCountryTaxRate(country)));
		}
		
		
		if (option == 2) {
			long option1Percent = 1;
			gold = MathUtils.getValue(option1Percent, MathUtils.getRandom(militaryProjectDescriptor.getOption1().first, militaryProjectDescriptor.getOption1().second));
			pp = MathUtils.getValue(100, MathUtils.getRandom(militaryProjectDescriptor.getOption2().first, militaryProjectDescriptor.getOption2().second));
			specialUnits = MathUtils.getValue(0, MathUtils.getRandom(militaryProjectDescriptor.getOption3().first, militaryProjectDescriptor.getOption3().second));
			countryTax = MathUtils.getValue(getCountryTaxRate(country), gold);
			
			goldValue1.setText(DateUtils.getCommaSeperatedNumber(gold));
			ppValue1.setText(DateUtils.getCommaSeperatedNumber(pp));
			specialUnitsValue1.setText(DateUtils.getCommaSeperatedNumber(specialUnits));
			countryTaxValue1.setTag(countryTax);
			countryTaxValue1.setText(String.format("-%s(%s%%)", DateUtils.getCommaSeperatedNumber(countryTax), getCountryTaxRate(country)));
			
		}
		
		if (option == 3) {
			long option1Percent = 100;
			gold = MathUtils.getValue(option1Percent, MathUtils.getRandom(militaryProjectDescriptor.getOption1().first, militaryProjectDescriptor.getOption1().second));
			pp = MathUtils.getValue(0, MathUtils.getRandom(militaryProjectDescriptor.getOption2().first, militaryProjectDescriptor.getOption2().second));
			specialUnits = MathUtils.getValue(option1Percent, MathUtils.getRandom(militaryProjectDescriptor.getOption3().first, militaryProjectDescriptor.getOption3().second));
			countryTax = MathUtils.getValue(getCountryTaxRate(country), gold);
			
			goldValue1.setText(DateUtils.getCommaSeperatedNumber(gold));
			ppValue1.setText(DateUtils.getCommaSeperatedNumber(pp));
			specialUnitsValue1.setText(DateUtils.getCommaSeperatedNumber(specialUnits));
			countryTaxValue1.setTag(countryTax);
			countryTaxValue1.setText(String.format("-%s(%s%%)", DateUtils.getCommaSeperatedNumber(countryTax), getCountryTaxRate(country)));
		}
		
		// These tags are the only link between the displayed numbers and the claim; oclClaim reads
		// them back with the same resource keys.
		btnOption1.setTag(R.string.military_project_gold, gold);
		btnOption1.setTag(R.string.military_project_pp, pp);
		btnOption1.setTag(R.string.military_project_special_units, specialUnits);
		btnOption1.setTag(R.string.military_project_country_tax, countryTax);
	}

	/**
	 * Returns the residence rate when the player's army belongs to this country (the codes are
	 * equal) and the foreigner rate otherwise. For example, an army with code FR viewing country
	 * FR gets the residence rate, and viewing DE gets the foreigner rate.
	 */
	private static int getCountryTaxRate(final CountryV2 country) {
		return ArmyManager.army.getCountryCode().equals(country.getCountryCode()) ? country.getTaxMilitaryProjectsResidence() : country.getTaxMilitaryProjectsForeiginer();
	}

	/**
	 * Fills the build dialog in this order: title and icon, reward ranges, then the requirement
	 * rows and the OK button state.
	 */
	public static void updateMilitaryProjectsDetails(final MilitaryProjectDescriptor militaryProjectDescriptor,
												final View layout, final Activity activity) {
		updateTitle(militaryProjectDescriptor, layout);
		updateRewards(militaryProjectDescriptor, layout);
		updateRequirements(militaryProjectDescriptor, layout, activity);
	}
	
	/**
	 * Shows each reward as its descriptor range, written min-max with comma grouping: option2 for
	 * points, option1 for gold and option3 for special units.
	 */
	private static void updateRewards(final MilitaryProjectDescriptor militaryProjectDescriptor,
										final View layout) {

		final TextView ppValue = (TextView)layout.findViewById(R.id.ppValue);
		ppValue.setText(String.format("%s-%s", DateUtils.getCommaSeperatedNumber(militaryProjectDescriptor.getOption2().first), DateUtils.getCommaSeperatedNumber(militaryProjectDescriptor.getOption2().second)));

		final TextView goldValue = (TextView)layout.findViewById(R.id.goldValue);
		goldValue.setText(String.format("%s-%s", DateUtils.getCommaSeperatedNumber(militaryProjectDescriptor.getOption1().first), DateUtils.getCommaSeperatedNumber(militaryProjectDescriptor.getOption1().second)));
		
		final TextView specialUnitsValue = (TextView)layout.findViewById(R.id.specialUnitsValue);
		specialUnitsValue.setText(String.format("%s-%s", DateUtils.getCommaSeperatedNumber(militaryProjectDescriptor.getOption3().first), DateUtils.getCommaSeperatedNumber(militaryProjectDescriptor.getOption3().second)));
	}

	/**
	 * The icon is looked up by project name through ImageUtils, so each catalog name needs a
	 * matching image. The title is the name in upper case.
	 */
	private static void updateTitle(final MilitaryProjectDescriptor militaryProjectDescriptor,
									final View layout) {
		
		final ImageView icon = (ImageView)layout.findViewById(R.id.imageView);
		icon.setImageResource(ImageUtils.getImageByName(militaryProjectDescriptor.getName()));
		
		final TextView title = (TextView)layout.findViewById(R.id.tvRndItem);
		title.setText(militaryProjectDescriptor.getName().toUpperCase());
	}

	/**
	 * Shows one row per requirement, in the iteration order of getRequirements. The row index, not
	 * the entry key, decides which natural resource is compared: row 1 Timber, row 2 Iron, row 3
	 * Oil, row 4 Diamonds, row 5 Uranium. This matches the put order in getRequirements, and
	 * reordering either side would compare rows against the wrong resource. Any requirement above
	 * what the army holds turns its row red and blocks building.
	 */
	private static void updateRequirements(final MilitaryProjectDescriptor militaryProjectDescriptor,
											final View layout, final Activity activity) {
		
		int ii=0;
		boolean canBuild = true;
		for (final Map.Entry<String, Integer> resource : getRequirements(militaryProjectDescriptor).entrySet()) {
			if (ii == 0) {
				((LinearLayout)layout.findViewById(R.id.line1Container)).setVisibility(View.VISIBLE);
				
				((TextView)layout.findViewById(R.id.line1Label)).setText(getRequirementText(resource.getKey()));
				
				final TextView line1ValueTextView = ((TextView)layout.findViewById(R.id.line1Value));
				line1ValueTextView.setText(DateUtils.getCommaSeperatedNumber(resource.getValue()));
				
				// Compared against Timber because of the row position, not resource.getKey(); for
				// example, holding 100 against a requirement of 120 marks the row red.
				if (ArmyManager.getNaturalResourceByName("Timber").getAmount() < resource.getValue()) {
					line1ValueTextView.setTextColor(activity.getResources().getColor(R.color.red));
					canBuild = false;
				}
				
				((ImageView)layout.findViewById(R.id.line1Iv)).setImageResource(ImageUtils.getImageByName(resource.getKey()));
			} else if (ii == 1) {
				((LinearLayout)layout.findViewById(R.id.line2Container)).setVisibility(View.VISIBLE);

				((TextView)layout.findViewById(R.id.line2Label)).setText(getRequirementText(resource.getKey()));
				
				final TextView line2ValueTextView = ((TextView)layout.findViewById(R.id.line2Value));
				line2ValueTextView.setText(DateUtils.getCommaSeperatedNumber(resource.getValue()));
				

				if (ArmyManager.getNaturalResourceByName("Iron").getAmount() < resource.getValue()) {
					line2ValueTextView.setTextColor(activity.getResources().getColor(R.color.red));
					canBuild = false;
				}
				
				((ImageView)layout.findViewById(R.id.line2Iv)).setImageResource(ImageUtils.getImageByName(resource.getKey()));
			} else if (ii == 2) {
				((LinearLayout)layout.findViewById(R.id.line3Container)).setVisibility(View.VISIBLE);

				((TextView)layout.findViewById(R.id.line3Label)).setText(getRequirementText(resource.getKey()));
				
				final TextView line3ValueTextView = ((TextView)layout.findViewById(R.id.line3Value));
				line3ValueTextView.setText(DateUtils.getCommaSeperatedNumber(resource.getValue()));
				
				if (ArmyManager.getNaturalResourceByName("Oil").getAmount() < resource.getValue()) {
					line3ValueTextView.setTextColor(activity.getResources().getColor(R.color.red));
					canBuild = false;
				}
				
				((ImageView)layout.findViewById(R.id.line3Iv)).setImageResource(ImageUtils.getImageByName(resource.getKey()));
			} else if (ii == 3) {
				((LinearLayout)layout.findViewById(R.id.line4Container)).setVisibility(View.VISIBLE);

				((TextView)layout.findViewById(R.id.line4Label)).setText(getRequirementText(resource.getKey()));

				final TextView line4ValueTextView = ((TextView)layout.findViewById(R.id.line4Value));
				line4ValueTextView.setText(DateUtils.getCommaSeperatedNumber(resource.getValue()));

				if (ArmyManager.getNaturalResourceByName("Diamonds").getAmount() < resource.getValue()) {
					line4ValueTextView.setTextColor(activity.getResources().getColor(R.color.red));
					canBuild = false;
				}
				
				((ImageView)layout.findViewById(R.id.line4Iv)).setImageResource(ImageUtils.getImageByName(resource.getKey()));
			} else if (ii == 4) {
				((LinearLayout)layout.findViewById(R.id.line5Container)).setVisibility(View.VISIBLE);

				((TextView)layout.findViewById(R.id.line5Label)).setText(getRequirementText(resource.getKey()));

				final TextView line5ValueTextView = ((TextView)layout.findViewById(R.id.line5Value));
				line5ValueTextView.setText(DateUtils.getCommaSeperatedNumber(resource.getValue()));

				if (ArmyManager.getNaturalResourceByName("Uranium").getAmount() < resource.getValue()) {
					line5ValueTextView.setTextColor(activity.getResources().getColor(R.color.red));
					canBuild = false;
				}
				
				((ImageView)layout.findViewById(R.id.line5Iv)).setImageResource(ImageUtils.getImageByName(resource.getKey()));
			}
			// Entries past the fifth would still advance the index but get no row.
			ii++;
		}
		
		// When every resource suffices, the button is made visible. Otherwise it is dimmed to half
		// opacity, disabled and has its listener cleared.
		final Button okButton = ((Button)layout.findViewById(R.id.btnOk));
		if (canBuild) {
			okButton.setVisibility(View.VISIBLE);
		} else {
			okButton.setAlpha(0.5f);
			okButton.setEnabled(false);
			okButton.setOnClickListener(null);
		}
	}
	
	/**
	 * Returns the five resource requirements of a project, each MathUtils.getValue of a fixed
	 * factor (120, 110, 100, 80, 65) and the descriptor's resource requirement. The anonymous
	 * LinkedHashMap subclass keeps the insertion order Timber, Iron, Oil, Diamonds, Uranium, which
	 * updateRequirements and substractNaturalResources rely on. A new map is built on every call.
	 */
	public static HashMap<String, Integer> getRequirements(final MilitaryProjectDescriptor militaryProjectDescriptor) {
		return new LinkedHashMap<String, Integer>() {{
			put("Timber", MathUtils.getValue(120L, militaryProjectDescriptor.getResourcesRequirements()));
			put("Iron", MathUtils.getValue(110L, militaryProjectDescriptor.getResourcesRequirements()));
			put("Oil", MathUtils.getValue(100L, militaryProjectDescriptor.getResourcesRequirements()));
			put("Diamonds", MathUtils.getValue(80L, militaryProjectDescriptor.getResourcesRequirements()));
			put("Uranium", MathUtils.getValue(65L, militaryProjectDescriptor.getResourcesRequirements()));
			
		}};
	}
	
	/**
	 * Label for a requirement row: "CRYSTALS" becomes "Crystals", and any other key gets " units"
	 * appended, so "Oil" becomes "Oil units".
	 */
	private static String getRequirementText(final String itemName) {
		if (itemName.equals("CRYSTALS")) {
			return "Crystals";
		} else {
			return itemName +" units";
		}
		
	}

	/**
	 * Reads the counter JSON from the private "appLocal" preferences (mode 0) under
	 * MILITARY_PROJECTS_COUNTRY_BUILD, the same file and key saveCounterOnLocal writes. It
	 * replaces the static map; when nothing is stored, the map becomes null.
	 */
	public static void loadMilitaryProjectsCounter(final Context context) {
		final SharedPreferences localStorage = context.getSharedPreferences("appLocal", 0);
    	
		String json = localStorage.getString("MILITARY_PROJECTS_COUNTRY_BUILD", null);
		militaryProjectCounters = createMilitaryProjectsCounter(json);
	}
	
	/**
	 * Null input returns null. Otherwise Gson rebuilds the map from a TypeToken, which supplies
	 * the generic map and list element types that are erased at runtime.
	 */
	private static Map<String, List<MilitaryProjectCounter>> createMilitaryProjectsCounter(String json) {
		if (json == null) {
			return null;
		}
	    Type listType = new TypeToken<Map<String, List<MilitaryProjectCounter>>>(){}.getType();
		return new Gson().fromJson(json, listType);
	}
	
	/**
	 * Serializes the static militaryProjectCounters field to JSON and commits it synchronously.
	 * Any exception during serialization or the write is logged, and the previously stored value
	 * stays in place.
	 */
	public static void saveCounterOnLocal(final Context context, final Map<String, List<MilitaryProjectCounter>> militaryProjectCounters) {
		try {
			final SharedPreferences localStorage = context.getSharedPreferences("appLocal", 0);
		    final SharedPreferences.Editor localStorageEditor = localStorage.edit();
			localStorageEditor.putString("MILITARY_PROJECTS_COUNTRY_BUILD", serialize(MilitaryProjectsManager.militaryProjectCounters));
			localStorageEditor.commit();
		} catch (Exception e) {
			Log.i("Military tech manager", "Create counters on local failed!" + e.getMessage());
		}
	}

	private static String serialize(final Map<String, List<MilitaryProjectCounter>> militaryProjectCounters) {
		String json = new Gson().toJson(militaryProjectCounters);
		return json;
	}

	/**
	 * Appends a new counter for this project and country, with timeMSec and false as its last two
	 * constructor arguments. The map and the country's list are created on first use, and the
	 * whole map is then persisted. No duplicate check is made, so a second call adds a second
	 * counter for the same project.
	 */
	public static void addMilitaryProjectCounter(final Context context, final long timeMSec, final String countryCode, final MilitaryProjectDescriptor militaryProjectDescriptor) {
		final MilitaryProjectCounter c = new MilitaryProjectCounter(militaryProjectDescriptor.getName(), countryCode, timeMSec, false);
		
		if (militaryProjectCounters == null) {
			militaryProjectCounters = new LinkedHashMap<>();
		}
		if (militaryProjectCounters.get(countryCode) == null) {
			militaryProjectCounters.put(countryCode, new LinkedList<>());
		}
		
		militaryProjectCounters.get(countryCode).add(c);
		
		saveCounterOnLocal(context, MilitaryProjectsManager.militaryProjectCounters);
	}
	
	public static void removeMilitaryProjectCounter(final Context context, final String countryCode, final MilitaryProjectDescriptor militaryProjectDescriptor) {
		// Matches are collected first and removed after the loop, because removing from the list
		// while iterating it would throw ConcurrentModificationException. Names match ignoring
		// case, and every match is removed, so two counters for the same project both go.
		List<MilitaryProjectCounter> remove = new ArrayList<>();
		if (militaryProjectCounters != null) {
			if (militaryProjectCounters.get(countryCode) == null) {
				return;
			}
			for (MilitaryProjectCounter pc : militaryProjectCounters.get(countryCode)) {
				if (pc.getMilitaryProjectName().equalsIgnoreCase(militaryProjectDescriptor.getName())) {
					remove.add(pc);
				}
			}
		}
		// Storage is rewritten only when at least one counter was removed; with no match, nothing
		// is saved.
		if (remove.size() > 0) {
			for (MilitaryProjectCounter c : remove) {
				militaryProjectCounters.get(countryCode).remove(c);
			}
			saveCounterOnLocal(context, MilitaryProjectsManager.militaryProjectCounters);
		}
	}
}
