package com.brivofen.gota.vo.server;

import java.io.Serializable;

/**
 * Serializable because a Pirate carries one in an Intent.
 */
public class LatLng implements Serializable {

	private double latitude;
	private double longitude;

	public LatLng() {
	}

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
