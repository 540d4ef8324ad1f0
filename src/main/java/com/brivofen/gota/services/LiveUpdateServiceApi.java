/*
 * Fetches the list of live updates, with the player's token sent as the Access-Token header.
 */
package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.LiveUpdate;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;

public interface LiveUpdateServiceApi {

	@GET("/live-updates")
	void getLiveUpdates(@Header("Access-Token") String accessToken, Callback<List<LiveUpdate>> callback);
}
