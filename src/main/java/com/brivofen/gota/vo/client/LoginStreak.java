/*
 * Wraps a map from Integer keys to String values as a serializable login streak record.
 */
package com.brivofen.gota.vo.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LoginStreak implements Serializable{
	private HashMap<Integer, String>  streak;

	public LoginStreak() {
	}
	
	public LoginStreak(HashMap<Integer,String> streak){
		this.streak = streak;
	}
	
	
	/**
	 * Returns the stored HashMap itself, typed as Map, so edits made through it change this
	 * object.
	 */
	public Map<Integer,String> getStreak() {
		return streak;
	}
	public void setStreak(HashMap<Integer,String> streak) {
		this.streak = streak;
	}
}
