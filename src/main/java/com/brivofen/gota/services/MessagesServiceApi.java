/*
 * Retrofit calls for messages: read private messages, read a group's messages by toId, send one,
 * and count new ones. Sending is form-encoded, so the MessageType field is sent as its text form.
 * Every call carries the player's token in the Access-Token header.
 */
package com.brivofen.gota.services;

import com.brivofen.gota.vo.server.Message;
import com.brivofen.gota.vo.server.MessageCount;
import com.brivofen.gota.vo.server.MessageType;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Query;

public interface MessagesServiceApi {

	/**
	 * Private messages are chosen by the access token alone; no army id is passed.
	 */
	@GET("/messages/private")
	void getPrivateMessages(@Header("Access-Token") String accessToken, Callback<List<Message>> callback);

	@GET("/messages/group")
	void getGroupMessages(@Header("Access-Token") String accessToken, @Query("toId") String toId, Callback<List<Message>> callback);

	/**
	 * The reply is a Message, which the caller can show without fetching the list again.
	 */
	@FormUrlEncoded
	@POST("/messages")
	void sendMessage(@Header("Access-Token") String accessToken, @Field("fromId") String fromArmyId, @Field("toId") String toId,
			@Field("message") String message, @Field("type") MessageType type, Callback<Message> callback);

	/**
	 * Counts the messages to the army and its clan dated between fromTime and toTime.
	 */
	@GET("/messages/count")
	void getNewMessagesCount(@Header("Access-Token") String accessToken, @Query("armyId") String armyId, @Query("clanId") String clanId,
			@Query("toTime") long toTime, @Query("fromTime") long fromTime, Callback<MessageCount> callback);
}
