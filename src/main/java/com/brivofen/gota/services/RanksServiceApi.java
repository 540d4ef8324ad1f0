package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.ArmyItem;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

public interface RanksServiceApi {

	/**
	 * The 50 armies ranked nearest to rank, plus the army armyId (may be null) when given.
	 */
	@GET("/ranks")
	void getRanks(@Header("Access-Token") String accessToken, @Query("rank") long rank, @Query("armyId") String armyId,
			Callback<List<ArmyItem>> callback);
}
