package com.brivofen.gota.vo.client;

/**
 * Whether a challenge is completed, with a status text that may be null.
 */
public class ChallengeResult {

	private boolean completed;
	private String status;

	public ChallengeResult() {
	}

	public ChallengeResult(boolean completed, String status) {
		this.completed = completed;
		this.status = status;
	}

	public boolean isCompleted() {
		return completed;
	}

	public String getStatus() {
		return status;
	}
}
