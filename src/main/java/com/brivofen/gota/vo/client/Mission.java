/*
 * Describes one mission by type, difficulty and texts, the amounts of units or resources it needs,
 * and its rewards in resources and black coins plus a reward type. All values are given to the
 * constructor and only read afterwards.
 */
package com.brivofen.gota.vo.client;

import com.brivofen.gota.storage.RewardManager;

import java.util.HashMap;

/**
 * A mission: what it requires (unit or resource name to amount) and what it rewards.
 */
public class Mission {

	public enum MISSION_TYPE {
		GOLD_REQUEST, SUPPLY_REQUEST, SPECIAL_FORCES_OPERATION, RESOURCES_REQUEST, REACH_LEVEL, CLAN_MISSION
	}

	/**
	 * Difficulty is held on its own; nothing in this class ties it to the reward amounts.
	 */
	public enum DIFFICULTY {
		EASY, MEDIUM, HARD
	}

	private int id;
	private MISSION_TYPE mission_type;
	private String title;
	private String description;
	private String imageName;
	private DIFFICULTY difficulty;
	/**
	 * Map keys are unique, so each unit or resource name appears once with a single required
	 * amount.
	 */
	private HashMap<String, Integer> requirements;
	private int resourcesReward;
	private int blackCoinsReward;
	/**
	 * The set of reward kinds is defined by RewardManager.REWARD_TYPE, not in this class.
	 */
	private RewardManager.REWARD_TYPE rewardType;

	public Mission() {
	}

	public Mission(int id, MISSION_TYPE mission_type, String title, String description, String imageName,
			DIFFICULTY difficulty, HashMap<String, Integer> requirements, int resourcesReward,
			int blackCoinsReward, RewardManager.REWARD_TYPE rewardType) {
		this.id = id;
		this.mission_type = mission_type;
		this.title = title;
		this.description = description;
		this.imageName = imageName;
		this.difficulty = difficulty;
		// Stored as passed, not copied; a caller that changes the map afterwards changes this
		// mission's requirements too.
		this.requirements = requirements;
		this.resourcesReward = resourcesReward;
		this.blackCoinsReward = blackCoinsReward;
		this.rewardType = rewardType;
	}

	public int getId() {
		return id;
	}

	public MISSION_TYPE getMission_type() {
		return mission_type;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageName() {
		return imageName;
	}

	public DIFFICULTY getDifficulty() {
		return difficulty;
	}

	public HashMap<String, Integer> getRequirements() {
		return requirements;
	}

	public int getResourcesReward() {
		return resourcesReward;
	}

	public int getBlackCoinsReward() {
		return blackCoinsReward;
	}

	public RewardManager.REWARD_TYPE getRewardType() {
		return rewardType;
	}
}
