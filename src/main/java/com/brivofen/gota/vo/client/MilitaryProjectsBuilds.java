/*
 * Serializable holder for a map of active military projects keyed by String with Long values.
 */
package com.brivofen.gota.vo.client;

import java.io.Serializable;
import java.util.HashMap;

public class MilitaryProjectsBuilds implements Serializable {
	
	/**
	 * Package-private and handed out directly by the getter, so callers share and can change this
	 * same map.
	 */
	HashMap<String, Long> activeProjects;

	public MilitaryProjectsBuilds() {
	}

	public MilitaryProjectsBuilds( HashMap<String, Long> activeProjects) {
		this.activeProjects = activeProjects;
	}

	public HashMap<String, Long> getActiveProjects() {
		return activeProjects;
	}

	public void setActiveProjects(HashMap<String, Long> activeProjects) {
		this.activeProjects = activeProjects;
	}
}
