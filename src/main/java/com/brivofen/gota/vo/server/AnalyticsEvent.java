package com.brivofen.gota.vo.server;

/**
 * Sent to the analytics service. The payload is one JSON string, not separate fields.
 */
public class AnalyticsEvent {

	private String name;
	private String payload;

	public AnalyticsEvent() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPayload(String payload) {
		this.payload = payload;
	}
}
