/*
 * Retrofit calls for the first market API: create an item, set an item's status through the path,
 * and list items with a limit.
 */
package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.MarketItem;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MarketServiceApi {

	/**
	 * The item goes as JSON, and the reply is the whole item, whereas the MarketServiceV2Api
	 * create replies with only an id.
	 */
	@POST("/market")
	void createMarketItem(@Body MarketItem item, @Header("Access-Token") String accessToken, Callback<MarketItem> callback);

	/**
	 * The reply body is the item's new status.
	 */
	@PUT("/market/{status}")
	void updateMarketItem(@Body MarketItem item, @Path("status") String status, @Header("Access-Token") String accessToken,
			Callback<String> callback);

	@GET("/market")
	void getMarketItems(@Header("Access-Token") String accessToken, @Query("limit") int limit, Callback<List<MarketItem>> callback);
}
