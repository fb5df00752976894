/*
 * Handles C2DM receive broadcasts by copying their message and custom_data string extras into an
 * intent that starts OLLService with the same action. Broadcasts with any other action, or without
 * both extras, start nothing.
 */
package com.dravizo.controller.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravizo.controller.service.OLLService;

public class C2DMMessageReceiver extends BroadcastReceiver {
	private static final String MESSAGE_INTENT_EXTRA = "message";
	private static final String CUSTOM_DATA_INTENT_EXTRA = "custom_data";

	@Override
	public void onReceive (Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
			//handle when message received
			Bundle extras = intent.getExtras();
			if(extras != null){
				String message = extras.getString(MESSAGE_INTENT_EXTRA);
				String customData = extras.getString(CUSTOM_DATA_INTENT_EXTRA);
				//don't bother if the data is invalid
				if(message != null && customData != null){
					Intent serviceIntent = new Intent(context, OLLService.class);
					serviceIntent.setAction(action);
					// The values are stored under extra names that differ from the ones used in
					// the broadcast.
					serviceIntent.putExtra("oll_intent_message", message);
					serviceIntent.putExtra("oll_intent_extra_data", customData);

					context.startService(serviceIntent);
				}
			}
		}
		// The result code is set to OK for every broadcast, whether or not the service was
		// started.
		this.setResultCode(Activity.RESULT_OK);
	}
}
