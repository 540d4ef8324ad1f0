/*
 * Groups static operations for action logs, each taking an Android Context, around one class-wide
 * ActionLogSession field that every caller in the process shares.
 */
package com.brivofen.gota.storage;

import android.content.Context;

import com.brivofen.gota.vo.client.ActionLog;
import com.brivofen.gota.vo.server.ActionLogSession;

public class ActionsLogManager {

	static ActionLogSession actionLogSession;

	
	public static void init(Context context){
		
		
	}
	
	public static void addActionLog(ActionLog actionLog, Context context){
	
	}
	
	private static void saveActionLogSessionMapOnLocal(Context context){
	
	
	}
	
	private static void clearActionLogSession(Context context){
		
		
	}
	
	
	
}
