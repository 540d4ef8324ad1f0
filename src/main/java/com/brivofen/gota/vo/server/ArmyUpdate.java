/*
 * Carries an update request for one army, identified by id, army name and access token. It holds
 * five int amounts whose names group them into set and add values, plus a message and an updated
 * flag. The class only stores these values and applies none of them itself.
 */
package com.brivofen.gota.vo.server;

public class ArmyUpdate {
	private String id;
	private String armyName;
	private String accessToken;
	/**
	 * All amounts are primitive ints, so one that was never set reads 0 and cannot be told apart
	 * from an explicit 0.
	 */
	private int setResources;
	private int addResources;
	private int setCrystals;
	private int addCrystals;
	private int setTechLevel;
	private String message;
	/**
	 * Accessed as isUpdated and setUpdated, following bean naming for a boolean property called
	 * updated, while Gson and other field-based mappers use the field name isUpdated.
	 */
	private boolean isUpdated;

	public ArmyUpdate() {
	}

	public ArmyUpdate(String id, String armyName, String accessToken,
			int setResources, int addResources, int setCrystals,
			int addCrystals, int setTechLevel, String message, boolean isUpdated) {
		this.id = id;
		this.armyName = armyName;
		this.accessToken = accessToken;
		this.setResources = setResources;
		this.addResources = addResources;
		this.setCrystals = setCrystals;
		this.addCrystals = addCrystals;
		this.setTechLevel = setTechLevel;
		this.message = message;
		this.isUpdated = isUpdated;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArmyName() {
		return armyName;
	}

	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public int getSetResources() {
		return setResources;
	}

	public void setSetResources(int setResources) {
		this.setResources = setResources;
	}

	public int getAddResources() {
		return addResources;
	}

	public void setAddResources(int addResources) {
		this.addResources = addResources;
	}

	public int getSetCrystals() {
		return setCrystals;
	}

	public void setSetCrystals(int setCrystals) {
		this.setCrystals = setCrystals;
	}

	public int getAddCrystals() {
		return addCrystals;
	}

	public void setAddCrystals(int addCrystals) {
		this.addCrystals = addCrystals;
	}

	public int getSetTechLevel() {
		return setTechLevel;
	}

	public void setSetTechLevel(int setTechLevel) {
		this.setTechLevel = setTechLevel;
	}

	public boolean isUpdated() {
		return isUpdated;
	}

	public void setUpdated(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
