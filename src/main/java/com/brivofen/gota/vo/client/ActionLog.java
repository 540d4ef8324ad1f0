/*
 * Holds one logged player action: when it happened, on which screen, what was done and an optional
 * value.
 */
package com.brivofen.gota.vo.client;

/**
 * A player action on a screen, for ActionsLogManager.
 */
public class ActionLog {

	private long time;
	private String screen;
	private String action;
	private String value;

	public ActionLog() {
	}

	/**
	 * Leaves value null, for actions that carry no value.
	 */
	public ActionLog(long time, String screen, String action) {
		this.time = time;
		this.screen = screen;
		this.action = action;
	}

	public ActionLog(long time, String screen, String action, String value) {
		this.time = time;
		this.screen = screen;
		this.action = action;
		this.value = value;
	}
}
