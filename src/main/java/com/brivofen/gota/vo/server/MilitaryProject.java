/*
 * Records one military project build for an army and a country code: a name, a start time and
 * duration as longs, and a claimed flag. It has getter and setter pairs and no logic of its own.
 * Unlike the country classes, it is neither Serializable nor given a serialize method.
 */
package com.brivofen.gota.vo.server;

public class MilitaryProject {

    private String id;
    private String name;
    private long buildStartTime;
    private long buildDuration;
    private String armyId;
    private String countryCode;
    private boolean isClaimed;

    public MilitaryProject(){
        
    }
    
    /**
     * Leaves id null, so getId throws NullPointerException until setId is called.
     */
    public MilitaryProject(String name, String type, long buildStartTime,
            long buildDuration, String armyId, String countryCode,
            boolean isClaimed) {
        super();
        this.name = name;
        this.buildStartTime = buildStartTime;
        this.buildDuration = buildDuration;
        this.armyId = armyId;
        this.countryCode = countryCode;
        this.isClaimed = isClaimed;
    }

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

    public long getBuildStartTime() {
        return buildStartTime;
    }

    public void setBuildStartTime(long buildStartTime) {
        this.buildStartTime = buildStartTime;
    }

    public long getBuildDuration() {
        return buildDuration;
    }

    public void setBuildDuration(long buildDuration) {
        this.buildDuration = buildDuration;
    }

    public String getArmyId() {
        return armyId;
    }

    public void setArmyId(String armyId) {
        this.armyId = armyId;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * The isClaimed field is exposed through isClaimed and setClaimed, so bean-style tools see a
     * boolean property named claimed.
     */
    public boolean isClaimed() {
        return isClaimed;
    }

    public void setClaimed(boolean isClaimed) {
        this.isClaimed = isClaimed;
    }
}
