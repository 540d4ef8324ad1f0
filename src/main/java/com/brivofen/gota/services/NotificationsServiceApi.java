package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.ColonyNotifications;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface NotificationsServiceApi {

	/**
	 * Returns what happened to the army since its previous poll, up to time.
	 */
	@GET("/notifications")
	void getNotifications(@Header("Access-Token") String accessToken, @Query("time") long time, Callback<ColonyNotifications> callback);
}
