/*
 * Carries a country snapshot: army and building totals, war outcome counts, population and status
 * strings, bank balances, leadership as ArmyItem entries, election data, four tax rates and
 * military project details. It is a passive holder whose fields move in and out only through
 * getter and setter pairs. serialize renders the current values as JSON with Gson, and the class
 * is also Serializable for Java object serialization. Nothing here derives one field from another.
 */
package com.brivofen.gota.vo.server;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CountryV2 implements Serializable {

    private String id;
    private String name;
    private String countryCode;
    /**
     * The counts and totals below are longs that start at zero, so an unfilled instance reads as
     * an empty country rather than as missing data, and Gson still writes these zeros.
     */
    private long totalArmies;
    private long rank;
    private long worth;

    private long totalPowerPlants;
    private long totalPowerPlantsPower;
    private long totalGoldMines;
    private long totalGoldMinesProduce;
    private long totalAttackBuildings;
    private long totalAttackBuildingsWorkers;

    /**
     * The four war counters are independent. Nothing here checks that won, lost and tie add up to
     * any total, or that initiatedWars stays within them.
     */
    private long warsWon;
    private long warsLost;
    private long warsTie;
    private long initiatedWars;

    private long population;
    /**
     * These three descriptors are free-form strings with no allowed set of values enforced here,
     * and each stays null until set.
     */
    private String politicalSystem;
    private String economyStatus;
    private String aggressiveness;
    private long militaryProjects;
    /**
     * Bank balances are plain longs with no lower bound checked, so a negative value set by a
     * caller is kept and serialized as is.
     */
    private long bankGold;
    private long bankCrystals;
    /**
     * Each leadership slot is a single ArmyItem reference that stays null when no one is set, and
     * Gson then leaves it out of the JSON.
     */
    private ArmyItem chiefCommander;
    private ArmyItem president;
    private List<ArmyItem> topArmies;
    /**
     * Stored as a raw long with no unit conversion here; it reads zero until set.
     */
    private long nextElectionsTime;
    private List<ArmyItem> electionsNominees;
    /**
     * The four tax settings are ints that default to zero. No range is checked, so any int,
     * including a negative one, passes through the setters unchanged.
     */
    private int taxAuctionsForeiginer;
    private int taxAuctionsResidence;
    private int taxMilitaryProjectsForeiginer;
    private int taxMilitaryProjectsResidence;
    private int militaryProjectsLevel;
    /**
     * Keyed by String, and Gson writes each MilitaryProjectInfo value as a JSON object member
     * under its key. The allowed-countries list below is written as an array of strings.
     */
    private Map<String, MilitaryProjectInfo> militaryProjectsInfo;
    private List<String> militaryProjectsAllowedCountries;

    /**
     * Throws NullPointerException when id was never set, because toString is called on the field;
     * otherwise it returns the stored text.
     */
    public String getId() {
        return id.toString();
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

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public long getTotalArmies() {
        return totalArmies;
    }

    public void setTotalArmies(long totalArmies) {
        this.totalArmies = totalArmies;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }

    public long getWorth() {
        return worth;
    }

    public void setWorth(long worth) {
        this.worth = worth;
    }

    public long getTotalPowerPlants() {
        return totalPowerPlants;
    }

    public void setTotalPowerPlants(long totalPowerPlants) {
        this.totalPowerPlants = totalPowerPlants;
    }

    public long getTotalPowerPlantsPower() {
        return totalPowerPlantsPower;
    }

    public void setTotalPowerPlantsPower(long totalPowerPlantsPower) {
        this.totalPowerPlantsPower = totalPowerPlantsPower;
    }

    public long getTotalGoldMines() {
        return totalGoldMines;
    }

    public void setTotalGoldMines(long totalGoldMines) {
        this.totalGoldMines = totalGoldMines;
    }

    public long getTotalGoldMinesProduce() {
        return totalGoldMinesProduce;
    }

    public void setTotalGoldMinesProduce(long totalGoldMinesProduce) {
        this.totalGoldMinesProduce = totalGoldMinesProduce;
    }

    public long getTotalAttackBuildings() {
        return totalAttackBuildings;
    }

    public void setTotalAttackBuildings(long totalAttackBuildings) {
        this.totalAttackBuildings = totalAttackBuildings;
    }

    public long getTotalAttackBuildingsWorkers() {
        return totalAttackBuildingsWorkers;
    }

    public void setTotalAttackBuildingsWorkers(long totalAttackBuildingsWorkers) {
        this.totalAttackBuildingsWorkers = totalAttackBuildingsWorkers;
    }

    public long getWarsWon() {
        return warsWon;
    }

    public void setWarsWon(long warsWon) {
        this.warsWon = warsWon;
    }

    public long getWarsLost() {
        return warsLost;
    }

    public void setWarsLost(long warsLost) {
        this.warsLost = warsLost;
    }

    public long getWarsTie() {
        return warsTie;
    }

    public void setWarsTie(long warsTie) {
        this.warsTie = warsTie;
    }

    public long getInitiatedWars() {
        return initiatedWars;
    }

    public void setInitiatedWars(long initiatedWars) {
        this.initiatedWars = initiatedWars;
    }

    public long getPopulation() {
        return population;
    }

    public void setPopulation(long population) {
        this.population = population;
    }

    public String getPoliticalSystem() {
        return politicalSystem;
    }

    public void setPoliticalSystem(String politicalSystem) {
        this.politicalSystem = politicalSystem;
    }

    public String getEconomyStatus() {
        return economyStatus;
    }

    public void setEconomyStatus(String economyStatus) {
        this.economyStatus = economyStatus;
    }

    public String getAggressiveness() {
        return aggressiveness;
    }

    public void setAggressiveness(String aggressiveness) {
        this.aggressiveness = aggressiveness;
    }

    public long getMilitaryProjects() {
        return militaryProjects;
    }

    public void setMilitaryProjects(long militaryProjects) {
        this.militaryProjects = militaryProjects;
    }

    public long getBankGold() {
        return bankGold;
    }

    public void setBankGold(long bankGold) {
        this.bankGold = bankGold;
    }

    public long getBankCrystals() {
        return bankCrystals;
    }

    public void setBankCrystals(long bankCrystals) {
        this.bankCrystals = bankCrystals;
    }

    public ArmyItem getChiefCommander() {
        return chiefCommander;
    }

    public void setChiefCommander(ArmyItem chiefCommander) {
        this.chiefCommander = chiefCommander;
    }

    public ArmyItem getPresident() {
        return president;
    }

    public void setPresident(ArmyItem president) {
        this.president = president;
    }

    public List<ArmyItem> getTopArmies() {
        return topArmies;
    }

    /**
     * Like the other collection setters, this keeps the caller's list reference, so edits made
     * through either side are visible to both.
     */
    public void setTopArmies(List<ArmyItem> topArmies) {
        this.topArmies = topArmies;
    }

    public long getNextElectionsTime() {
        return nextElectionsTime;
    }

    public void setNextElectionsTime(long nextElectionsTime) {
        this.nextElectionsTime = nextElectionsTime;
    }

    public List<ArmyItem> getElectionsNominees() {
        return electionsNominees;
    }

    public void setElectionsNominees(List<ArmyItem> electionsNominees) {
        this.electionsNominees = electionsNominees;
    }

    public int getTaxAuctionsForeiginer() {
        return taxAuctionsForeiginer;
    }

    public void setTaxAuctionsForeiginer(int taxAuctionsForeiginer) {
        this.taxAuctionsForeiginer = taxAuctionsForeiginer;
    }

    public int getTaxAuctionsResidence() {
        return taxAuctionsResidence;
    }

    public void setTaxAuctionsResidence(int taxAuctionsResidence) {
        this.taxAuctionsResidence = taxAuctionsResidence;
    }

    public int getTaxMilitaryProjectsForeiginer() {
        return taxMilitaryProjectsForeiginer;
    }

    public void setTaxMilitaryProjectsForeiginer(int taxMilitaryProjectsForeiginer) {
        this.taxMilitaryProjectsForeiginer = taxMilitaryProjectsForeiginer;
    }

    public int getTaxMilitaryProjectsResidence() {
        return taxMilitaryProjectsResidence;
    }

    public void setTaxMilitaryProjectsResidence(int taxMilitaryProjectsResidence) {
        this.taxMilitaryProjectsResidence = taxMilitaryProjectsResidence;
    }

    public int getMilitaryProjectsLevel() {
        return militaryProjectsLevel;
    }

    public void setMilitaryProjectsLevel(int militaryProjectsLevel) {
        this.militaryProjectsLevel = militaryProjectsLevel;
    }

    public Map<String, MilitaryProjectInfo> getMilitaryProjectsInfo() {
        return militaryProjectsInfo;
    }

    /**
     * The map is shared, not copied, so a caller that later adds entries changes what serialize
     * will output.
     */
    public void setMilitaryProjectsInfo(Map<String, MilitaryProjectInfo> militaryProjectsInfo) {
        this.militaryProjectsInfo = militaryProjectsInfo;
    }

    public List<String> getMilitaryProjectsAllowedCountries() {
        return militaryProjectsAllowedCountries;
    }

    public void setMilitaryProjectsAllowedCountries(List<String> militaryProjectsAllowedCountries) {
        this.militaryProjectsAllowedCountries = militaryProjectsAllowedCountries;
    }

    /**
     * Creates a fresh Gson on each call and reads fields by reflection rather than through the
     * getters, so serializing with a null id works where getId would throw. Null fields are
     * dropped and zero numbers are kept.
     */
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
