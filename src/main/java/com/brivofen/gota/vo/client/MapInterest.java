package com.brivofen.gota.vo.client;

import com.brivofen.gota.vo.server.LatLng;

/**
 * A place of interest on the world map. country is a flag drawable id. The constructor's unused
 * values are not kept; nothing reads them.
 */
public class MapInterest {

	private String name;
	private LatLng location;
	private String image;
	private String type;
	private int country;

	public MapInterest() {
	}

	public MapInterest(String name, LatLng location, String image, String type, int unused1, int country,
			float unused2) {
		this.name = name;
		this.location = location;
		this.image = image;
		this.type = type;
		this.country = country;
	}

	public String getName() {
		return name;
	}

	public LatLng getLocation() {
		return location;
	}

	public String getImage() {
		return image;
	}

	public String getType() {
		return type;
	}

	public int getCountry() {
		return country;
	}
}
