/*
 * Holds the full server-side state of one player's army: economy, levels, unit lists, map
 * position, clan membership, progress maps and item collections. serialize and the static create
 * convert it to and from JSON with Gson. selectiveClone builds a reduced copy that keeps rank,
 * worth, actions, technology level, unit counts, and the properties and purchase maps. Every other
 * member stores or returns values and references as given.
 */
package com.brivofen.gota.vo.server;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Army implements Serializable {

	/**
	 * Gson writes and reads enum values by constant name, so renaming a constant breaks armies
	 * serialized earlier.
	 */
	public enum OfflineMode {
		DEFENCE, PRODUCTION
	};

	/**
	 * ActionResult in the client package also uses this enum to tag an action outcome, and Gson
	 * stores it by constant name as well.
	 */
	public enum UnitCategory {
		INFANTRY_CORPS, ARTILLERY_CORPS, ARMOURED_CORPS, AIR_FORCE, NAVAL_FORCE, MISSILE, NONE, PREMIUM
	};

	private String id;
	private String accessToken;
	private String name;
	private long resources;
	private long rank;
	private long level;
	private long power;
	private long worth;
	private long totalSuccessfullAttacks;
	private long blackCoins;
	private long lastUpdate;
	private OfflineMode offlineMode;
	private List<ProductionUnit> productionUnits;
	private List<DefenceUnit> defenceUnits;
	private List<AttackUnit> attackUnits;
	private List<Attack> attacks;
	private int technologyLevel;
	private int aggressiveRank;
	private int powerUsageInPrecentage;
	private String clanId;
	private long joinedClanDate;
	private String countryCode;
	private List<MapItem> mapItems;
	private LatLng latLng;
	private Map<Integer, Integer> missionsProgress;
	private Map<String, String> inGamePurchases;
	private List<Reward> rewards;
	private List<ArmyItem> enemies;

	private int actions;
	private Map<String, String> properties;
	private int battleExperience;
	private List<NaturalResource> naturalResources;
	/**
	 * Unlike the other fields this one is public, so it can be read or replaced without going
	 * through getRndItems or setRndItems.
	 */
	public List<RndItem> rndItems;
	private List<Captain> captains;
	/**
	 * These three start at 0 explicitly. Because Army has a no-arg constructor, Gson runs it
	 * before filling fields, so JSON that omits them leaves them at 0.
	 */
	private int usedXp = 0;
	private int militaryDeterrence = 0;
	private int patriotismPoints = 0;
	private Map<Integer, Integer> challengesProgress;

	public Army() {
	}

	/**
	 * Sets only the name, level, power, resources, black coins, offline mode and the three unit
	 * lists. The id, access token, rank and every other field keep their defaults (null or 0)
	 * until set.
	 */
	public Army(String name, long level, long power, long resources,
			long blackCoins, OfflineMode offlineMode,
			List<ProductionUnit> productionUnits,
			List<DefenceUnit> defenceUnits, List<AttackUnit> attackUnits) {
		this.name = name;
		this.level = level;
		this.power = power;
		this.resources = resources;
		this.blackCoins = blackCoins;
		this.offlineMode = offlineMode;
		this.productionUnits = productionUnits;
		this.defenceUnits = defenceUnits;
		this.attackUnits = attackUnits;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getRank() {
		return rank;
	}

	public void setRank(long rank) {
		this.rank = rank;
	}

	public long getResources() {
		return resources;
	}

	public void setResources(long resources) {
		this.resources = resources;
	}

	public long getLevel() {
		return level;
	}

	public void setLevel(long level) {
		this.level = level;
	}

	public long getPower() {
		return power;
	}

	public void setPower(long power) {
		this.power = power;
	}

	public OfflineMode getOfflineMode() {
		return offlineMode;
	}

	public void setOfflineMode(OfflineMode offlineMode) {
		this.offlineMode = offlineMode;
	}

	public List<ProductionUnit> getProductionUnits() {
		return productionUnits;
	}

	public void setProductionUnits(List<ProductionUnit> productionUnits) {
		this.productionUnits = productionUnits;
	}

	public List<DefenceUnit> getDefenceUnits() {
		return defenceUnits;
	}

	public void setDefenceUnits(List<DefenceUnit> defenceUnits) {
		this.defenceUnits = defenceUnits;
	}

	public List<AttackUnit> getAttackUnits() {
		return attackUnits;
	}

	public void setAttackUnits(List<AttackUnit> attackUnits) {
		this.attackUnits = attackUnits;
	}

	public long getWorth() {
		return worth;
	}

	public void setWorth(long worth) {
		this.worth = worth;
	}

	public List<Attack> getAttacks() {
		return attacks;
	}

	public void setAttacks(List<Attack> attacks) {
		this.attacks = attacks;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public long getBlackCoins() {
		return blackCoins;
	}

	public void setBlackCoins(long blackCoins) {
		this.blackCoins = blackCoins;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getTotalSuccessfullAttacks() {
		return totalSuccessfullAttacks;
	}

	public void setTotalSuccessfullAttacks(long totalSuccessfullAttacks) {
		this.totalSuccessfullAttacks = totalSuccessfullAttacks;
	}

	public int getAggressiveRank() {
		return aggressiveRank;
	}

	public void setAggressiveRank(int aggressiveRank) {
		this.aggressiveRank = aggressiveRank;
	}

	public int getPowerUsageInPrecentage() {
		return powerUsageInPrecentage;
	}

	public void setPowerUsageInPrecentage(int powerUsageInPrecentage) {
		this.powerUsageInPrecentage = powerUsageInPrecentage;
	}

	/**
	 * Creates a new Gson on each call and writes every non-transient field, nested lists and maps
	 * included, so the JSON also carries the access token.
	 */
	public String serialize() {
		Gson gson = new Gson();
		return (gson.toJson(this));
	}

	/**
	 * Inverse of serialize: returns null for null input, otherwise lets Gson build an Army from
	 * the JSON text. Gson throws JsonSyntaxException on malformed text.
	 */
	public static Army create(String s) {
		if (s == null)
			return null;
		Gson gson = new Gson();
		return (Army) gson.fromJson(s, Army.class);
	}

	/**
	 * Builds a reduced copy. Rank, worth, actions and technology level are copied, and each unit
	 * list is rebuilt with one newly constructed unit per unit in this army. The properties and
	 * in-game purchase maps are shared by reference, not copied, and all other fields stay at
	 * their defaults, so name, id and access token are null in the clone. For an army with 3
	 * production units, the clone has 3 fresh ProductionUnit objects holding none of the
	 * originals' values.
	 */
	public Army selectiveClone() {

		Army clone = new Army();
		clone.setRank(this.getRank());
		clone.setWorth(this.getWorth());
		clone.setActions(this.getActions());
		clone.productionUnits = new ArrayList<ProductionUnit>();
		// Requires getProductionUnits() to be non-null, or the loop throws NullPointerException.
		// The same holds for the defence and attack lists below.
		for (ProductionUnit productionUnit : getProductionUnits()) {
			ProductionUnit productionUnitClone = new ProductionUnit();
			clone.productionUnits.add(productionUnitClone);
		}
		clone.defenceUnits = new ArrayList<DefenceUnit>();
		for (DefenceUnit defenceUnit : getDefenceUnits()) {
			DefenceUnit defenceUnitClone = new DefenceUnit();
			clone.defenceUnits.add(defenceUnitClone);
		}
		clone.attackUnits = new ArrayList<AttackUnit>();
		for (AttackUnit attackUnit : getAttackUnits()) {
			AttackUnit attackUnitClone = new AttackUnit();
			clone.attackUnits.add(attackUnitClone);
		}

		// The clone and this army now point at the same maps, so a put through either one shows in
		// the other.
		clone.setProperties(this.properties);
		clone.setInGamePurchases(this.inGamePurchases);
		clone.setTechnologyLevel(this.technologyLevel);
		return clone;
	}

	public String getClanId() {
		return clanId;
	}

	public void setClanId(String clanId) {
		this.clanId = clanId;
	}

	public long getJoinedClanDate() {
		return joinedClanDate;
	}

	public void setJoinedClanDate(long joinedClanDate) {
		this.joinedClanDate = joinedClanDate;
	}

	public Map<String, String> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
	}

	public List<MapItem> getMapItems() {
		return mapItems;
	}

	/**
	 * Takes an ArrayList although the field and getter use List, so a caller holding another List
	 * implementation must copy it into an ArrayList first.
	 */
	public void setMapItems(ArrayList<MapItem> mapItems) {
		this.mapItems = mapItems;
	}

	public LatLng getLatLng() {
		return latLng;
	}

	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public Map<Integer, Integer> getMissionsProgress() {
		return missionsProgress;
	}

	public void setMissionsProgress(Map<Integer, Integer> missionsProgress) {
		this.missionsProgress = missionsProgress;
	}

	public List<Reward> getRewards() {
		return rewards;
	}

	public void setRewards(List<Reward> rewards) {
		this.rewards = rewards;
	}

	public int getBattleExperience() {
		return battleExperience;
	}

	public void setBattleExperience(int battleExperience) {
		this.battleExperience = battleExperience;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public int getActions() {
		return actions;
	}

	public void setActions(int actions) {
		this.actions = actions;
	}

	public List<NaturalResource> getNaturalResources() {
		return naturalResources;
	}

	public void setNaturalResources(List<NaturalResource> naturalResources) {
		this.naturalResources = naturalResources;
	}

	public List<RndItem> getRndItems() {
		return rndItems;
	}

	public void setRndItems(List<RndItem> rndItems) {
		this.rndItems = rndItems;
	}

	public List<Captain> getCaptains() {
		return captains;
	}

	public void setCaptains(List<Captain> captains) {
		this.captains = captains;
	}

	public int getUsedXp() {
		return usedXp;
	}

	public void setUsedXp(int usedXp) {
		this.usedXp = usedXp;
	}

	public int getMilitaryDeterrence() {
		return militaryDeterrence;
	}

	public void setMilitaryDeterrence(int militaryDeterrence) {
		this.militaryDeterrence = militaryDeterrence;
	}

	public int getPatriotismPoints() {
		return patriotismPoints;
	}

	public void setPatriotismPoints(int patriotismPoints) {
		this.patriotismPoints = patriotismPoints;
	}

	public Map<Integer, Integer> getChallengesProgress() {
		return challengesProgress;
	}

	public void setChallengesProgress(Map<Integer, Integer> challengesProgress) {
		this.challengesProgress = challengesProgress;
	}

	public int getTechnologyLevel() {
		return technologyLevel;
	}

	public void setTechnologyLevel(int technologyLevel) {
		this.technologyLevel = technologyLevel;
	}

	public Map<String, String> getInGamePurchases() {
		return inGamePurchases;
	}

	public void setInGamePurchases(Map<String, String> inGamePurchases) {
		this.inGamePurchases = inGamePurchases;
	}

}
