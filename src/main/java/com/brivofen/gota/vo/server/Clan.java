/*
 * Holds one clan's profile as a mutable value object: identity, founder, descriptive text, ranking
 * figures, three ArmyItem lists and joining thresholds. Each field has a matching getter and
 * setter, with no validation or derived values, so whatever a caller stores comes back unchanged.
 * Because it implements Serializable, Java object serialization writes its fields, and that also
 * requires the list contents to be serializable.
 */
package com.brivofen.gota.vo.server;

import java.io.Serializable;
import java.util.List;

public class Clan implements Serializable {
	    
    /**
     * Neither constructor sets id, so it stays null until setId is called.
     */
    private String id;
    private String name;
    private long rank;
    private long worth;
    private String about;
    private String symbolCode;
    private String founder;
    private String founderId;        
    /**
     * The three lists start as null, not empty. Callers must check for null before iterating them
     * on an instance whose list setters were never called.
     */
    private List<ArmyItem> members;
    private List<ArmyItem> managers;
    private List<ArmyItem> joinRequests;        
    /**
     * The attack counters are longs that start at zero; this class never updates them and only
     * holds what a caller sets.
     */
    private long successfullAttacks24Hours;
    private long successfullAttacks7Days;        
    /**
     * Both thresholds are ints and read as zero when never set.
     */
    private int minLevel;
    private int minArmyPower;        
    private String countryConstraint;
    private String welcomeText;

    public Clan() {
    }
    /**
     * Fills only the five descriptive fields. Id, rank, worth, the counters, the thresholds, the
     * lists, countryConstraint and welcomeText keep their defaults of null or 0.
     */
    public Clan(String name, String about, String symbolCode, String founder, String founderId) {
        this.name = name;
        this.about = about;
        this.symbolCode = symbolCode;
        this.founder = founder;
        this.founderId = founderId;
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
    public long getWorth() {
        return worth;
    }
    public void setWorth(long worth) {
        this.worth = worth;
    }
    public String getAbout() {
        return about;
    }
    public void setAbout(String about) {
        this.about = about;
    }
    public String getSymbolCode() {
        return symbolCode;
    }
    public void setSymbolCode(String symbolCode) {
        this.symbolCode = symbolCode;
    }
    public String getFounder() {
        return founder;
    }
    public void setFounder(String founder) {
        this.founder = founder;
    }
    public String getFounderId() {
        return founderId;
    }
    public void setFounderId(String founderId) {
        this.founderId = founderId;
    }
    public List<ArmyItem> getMembers() {
        return members;
    }
    /**
     * Stores the caller's list reference without copying it, so later changes to that list, or to
     * the one getMembers returns, show up in this clan. The managers and joinRequests setters
     * behave the same way.
     */
    public void setMembers(List<ArmyItem> members) {
        this.members = members;
    }
    public List<ArmyItem> getManagers() {
        return managers;
    }
    public void setManagers(List<ArmyItem> managers) {
        this.managers = managers;
    }
    public List<ArmyItem> getJoinRequests() {
        return joinRequests;
    }
    public void setJoinRequests(List<ArmyItem> joinRequests) {
        this.joinRequests = joinRequests;
    }
    public long getSuccessfullAttacks24Hours() {
        return successfullAttacks24Hours;
    }
    public void setSuccessfullAttacks24Hours(long successfullAttacks24Hours) {
        this.successfullAttacks24Hours = successfullAttacks24Hours;
    }
    public long getSuccessfullAttacks7Days() {
        return successfullAttacks7Days;
    }
    public void setSuccessfullAttacks7Days(long successfullAttacks7Days) {
        this.successfullAttacks7Days = successfullAttacks7Days;
    }
    public int getMinLevel() {
        return minLevel;
    }
    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }
    public int getMinArmyPower() {
        return minArmyPower;
    }
    public void setMinArmyPower(int minArmyPower) {
        this.minArmyPower = minArmyPower;
    }
    public String getCountryConstraint() {
        return countryConstraint;
    }
    public void setCountryConstraint(String countryConstraint) {
        this.countryConstraint = countryConstraint;
    }
    public String getWelcomeText() {
        return welcomeText;
    }
    public void setWelcomeText(String welcomeText) {
        this.welcomeText = welcomeText;
    }
}
