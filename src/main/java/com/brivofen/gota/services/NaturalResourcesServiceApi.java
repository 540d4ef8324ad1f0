/*
 * Fetches the natural resource trends between the from and to times, both sent as long query
 * parameters.
 */
package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.NaturalResourceTrend;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface NaturalResourcesServiceApi {

	@GET("/trends")
	void getTrends(@Header("Access-Token") String accessToken, @Query("from") long from, @Query("to") long to,
			Callback<List<NaturalResourceTrend>> callback);
}
