package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.MarketItemV2;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MarketServiceV2Api {

	/**
	 * clanId and countryCode may be null; a null one does not filter.
	 */
	@GET("/v2/market")
	void getMarketItems(@Header("Access-Token") String accessToken, @Query("clanId") String clanId,
			@Query("countryCode") String countryCode, Callback<List<MarketItemV2>> callback);

	/**
	 * The reply body is the new item's id.
	 */
	@POST("/v2/market")
	void createMarketItem(@Header("Access-Token") String accessToken, @Body MarketItemV2 item, Callback<String> callback);

	/**
	 * The reply body is the item's new status.
	 */
	@FormUrlEncoded
	@PUT("/v2/market/{itemId}")
	void updateMarketItem(@Header("Access-Token") String accessToken, @Path("itemId") String itemId, @Field("status") String status,
			Callback<String> callback);
}
