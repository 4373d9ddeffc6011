/*
 * Passes two system broadcasts on to static hooks on JupiterActivity: user present goes to
 * ResumeLocked and low battery goes to EngineBatteryLow. Every other action is only logged.
 */
package com.solderel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GalReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		String aAction = aIntent.getAction();
		Log.v("libjupiter-java-galreceiver","Received Action: " + aAction);
		
		// The two checks are separate ifs, but any one action string can match at most one of
		// them.
		if(aAction.equals(Intent.ACTION_USER_PRESENT))
		{
			Log.v("libjupiter-java-galreceiver","User IS present!");
			JupiterActivity.ResumeLocked();
		}
		
		if(aAction.equals(Intent.ACTION_BATTERY_LOW))
		{
			Log.v("libjupiter-java-galreceiver","Battery IS low!");
			JupiterActivity.EngineBatteryLow();
		}

	}
}
