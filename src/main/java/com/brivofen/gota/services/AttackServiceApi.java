package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.Attack;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AttackServiceApi {

	/**
	 * Records the attack on the defender's army and returns it with the units the defender lost.
	 */
	@FormUrlEncoded
	@POST("/attacks")
	void attackArmyV3(@Field("defenderId") String defenderArmyId, @Field("attackerId") String attackerArmyId,
			@Field("type") int attackType, @Field("attackResult") String attackResult, Callback<Attack> callback);
}
