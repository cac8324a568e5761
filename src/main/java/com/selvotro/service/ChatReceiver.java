/*
 * Forwards app-local chat broadcasts to the listener given at construction, choosing the callback
 * by the string extra "action": "0" carries one TalkInfo under "chatInfo", "1" a list under
 * "chatList", "2" and "3" report offline and online, and "4" a kick-out. ReadMessageService sends
 * these intents with the same action codes and extra keys.
 */
package com.selvotro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.entity.TalkInfo;

import java.util.ArrayList;

public class ChatReceiver extends BroadcastReceiver {
	public interface BroadcastListener{
		void receiveProcess(TalkInfo tinfos) ;
		void unReceiveProcess(ArrayList<TalkInfo> tinfos);
		void kickOutProcess();
		void onlineStuts(boolean isOnline);
		void privateMessageProcess(TalkInfo tinfos) ;
	}
	BroadcastListener bl;
	public ChatReceiver(BroadcastListener _bl){
		bl=_bl;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle=intent.getExtras();
		// Action values outside "0" to "4" match no branch, so the broadcast is ignored.
		String action=bundle.getString("action");
		
		if(action.equals("0")){
			TalkInfo tinfos=bundle.getParcelable("chatInfo");
			// Only a private flag of exactly "0" counts as an ordinary chat message; any other
			// value goes to privateMessageProcess.
			if(tinfos.getPrivateMesg().equals("0"))
				bl.receiveProcess(tinfos);
			else
				bl.privateMessageProcess(tinfos);
		} 
		else if(action.equals("1")){		
			ArrayList<TalkInfo> tinfos=bundle.getParcelableArrayList("chatList");
			bl.unReceiveProcess(tinfos);
		}
		else if(action.equals("2")){
			bl.onlineStuts(false);
		}
		else if(action.equals("3")){
			bl.onlineStuts(true);
		}
		else if (action.equals("4")) {
			bl.kickOutProcess();
		}
	}
	
}
