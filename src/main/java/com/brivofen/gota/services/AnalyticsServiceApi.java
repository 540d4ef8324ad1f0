package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.AnalyticsEvent;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface AnalyticsServiceApi {

	/**
	 * The reply body is the stored event's id.
	 */
	@POST("/analytics")
	void addEvent(@Header("Access-Token") String accessToken, @Body AnalyticsEvent event, Callback<String> callback);
}
