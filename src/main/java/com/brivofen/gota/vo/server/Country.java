/*
 * Describes one country's state: identity and code, a chief commander id, rank and worth, two tax
 * rates, totals for four building kinds, two tax-trend maps and its wars. Callers fill it through
 * setters and read it through getters, with no logic in between. serialize turns the current field
 * values into a JSON string with Gson, and because the class is Serializable it can also go
 * through Java object serialization.
 */
package com.brivofen.gota.vo.server;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Country implements Serializable {

    private String id;
    private String name;
    private String countryCode;
    private String chiefCommanderId;
    private long rank;
    private long totalColonies;
    private long worth;
    /**
     * These zero initializers, and the false one for hasActiveWar, match the Java defaults, so a
     * fresh instance reports no tax and no active war.
     */
    private int workersTaxRate = 0;
    private int soldiersTaxRate = 0;
    /**
     * Each building kind has a count and an aggregate figure kept as separate longs. Nothing here
     * keeps the two consistent, so setting one does not update the other.
     */
    private long totalPowerPlants;
    private long totalPowerPlantsPower;
    private long totalGoldMines;
    private long totalGoldMinesProduce;
    private long totalCivilianBuildings;
    private long totalCivilianBuildingsWorkers;
    private long totalAttackBuildings;
    private long totalAttackBuildingsWorkers;

    /**
     * Both trend maps use Long keys. Gson writes map keys as JSON object names, so a key of 5
     * comes out as the string "5" in the serialized output.
     */
    private Map<Long, Long> workersTaxTrend;
    private Map<Long, Long> soldiersTaxTrend;
    private boolean hasActiveWar = false;
    private List<War> wars;

    /**
     * Precondition: setId must have been called first, because id.toString() dereferences the
     * field and a null id throws NullPointerException. For a set id it returns the same text.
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

    public String getChiefCommanderId() {
        return chiefCommanderId;
    }

    public void setChiefCommanderId(String chiefCommanderId) {
        this.chiefCommanderId = chiefCommanderId;
    }

    public long getTotalColonies() {
        return totalColonies;
    }

    public void setTotalColonies(long totalColonies) {
        this.totalColonies = totalColonies;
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

    public int getWorkersTaxRate() {
        return workersTaxRate;
    }

    public void setWorkersTaxRate(int workersTaxRate) {
        this.workersTaxRate = workersTaxRate;
    }

    public int getSoldiersTaxRate() {
        return soldiersTaxRate;
    }

    public void setSoldiersTaxRate(int soldiersTaxRate) {
        this.soldiersTaxRate = soldiersTaxRate;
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

    public long getTotalCivilianBuildings() {
        return totalCivilianBuildings;
    }

    public void setTotalCivilianBuildings(long totalCivilianBuildings) {
        this.totalCivilianBuildings = totalCivilianBuildings;
    }

    public long getTotalCivilianBuildingsWorkers() {
        return totalCivilianBuildingsWorkers;
    }

    public void setTotalCivilianBuildingsWorkers(long totalCivilianBuildingsWorkers) {
        this.totalCivilianBuildingsWorkers = totalCivilianBuildingsWorkers;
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

    public Map<Long, Long> getWorkersTaxTrend() {
        return workersTaxTrend;
    }

    /**
     * Keeps the map reference as given rather than a copy, so the caller and this object share it.
     */
    public void setWorkersTaxTrend(Map<Long, Long> workersTaxTrend) {
        this.workersTaxTrend = workersTaxTrend;
    }

    public Map<Long, Long> getSoldiersTaxTrend() {
        return soldiersTaxTrend;
    }

    public void setSoldiersTaxTrend(Map<Long, Long> soldiersTaxTrend) {
        this.soldiersTaxTrend = soldiersTaxTrend;
    }

    public boolean isHasActiveWar() {
        return hasActiveWar;
    }

    public void setHasActiveWar(boolean hasActiveWar) {
        this.hasActiveWar = hasActiveWar;
    }

    public List<War> getWars() {
        return wars;
    }

    public void setWars(List<War> wars) {
        this.wars = wars;
    }

    /**
     * Builds a new Gson with default settings on every call, and Gson reads the fields directly
     * rather than through the getters. A null id is therefore left out instead of failing as it
     * would in getId. Other null fields are also omitted, while primitive fields such as rank
     * appear even when zero, and a set wars list is written as a JSON array.
     */
    public String serialize() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
