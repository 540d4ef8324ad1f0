/*
 * A named map object with a destroyed flag; getters only, Serializable for passing.
 */
package com.brivofen.gota.vo.server;

import java.io.Serializable;

public class MapItem implements Serializable {

	private String name;
	private boolean isDestroyed;

	public MapItem() {
	}

	public String getName() {
		return name;
	}

	public boolean getIsDestroyed() {
		return isDestroyed;
	}
}
