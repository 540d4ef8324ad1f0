/*
 * Records a reward kind from RewardManager.REWARD_TYPE, its amount and when it was given. It is
 * Serializable so it can be stored or passed whole.
 */
package com.brivofen.gota.vo.server;

import com.brivofen.gota.storage.RewardManager;
import java.io.Serializable;

public class Reward implements Serializable {

	private RewardManager.REWARD_TYPE rewardType;
	private int amount;
	/**
	 * Stays 0 after either constructor until setRewardedDate is called.
	 */
	private long rewardedDate;

	public Reward() {
	}

	public Reward(RewardManager.REWARD_TYPE rewardType, int amount) {
		this.rewardType = rewardType;
		this.amount = amount;
	}

	public RewardManager.REWARD_TYPE getRewardType() {
		return rewardType;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public long getRewardedDate() {
		return rewardedDate;
	}

	public void setRewardedDate(long rewardedDate) {
		this.rewardedDate = rewardedDate;
	}
}
