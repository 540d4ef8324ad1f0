/*
 * A headline with a long time value; getters only.
 */
package com.brivofen.gota.vo.server;

public class News {

	private long time;
	private String title;

	public News() {
	}

	public long getTime() {
		return time;
	}

	public String getTitle() {
		return title;
	}
}
