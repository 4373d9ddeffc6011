package com.solderel;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GalC2DMessaging extends BroadcastReceiver
{
	
	public static void Register(String aSenderId)
	{
		Context context = JupiterActivity.GetContext();
		
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		// Service intents must name their package: the push service lives in Google Services Framework.
		registrationIntent.setPackage("com.google.android.gsf");
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registrationIntent.putExtra("sender", aSenderId);
        context.startService(registrationIntent);
	}
	
	protected void MessageReceived(Context aContext, Bundle aMessage)
	{
	}
	
	private native static void RegistrationSucceeded(String aRegistrationId);
	private native static void RegistrationFailed(String aError);
	
	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		String action = aIntent.getAction();
		if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
			if (JupiterActivity.GetContext() == null)
			{
				// Ignore registration results when no activity context is available.
				return;
			}
			
	        handleRegistration(aIntent);
	    }
	    else if (action.equals("com.google.android.c2dm.intent.RECEIVE"))
	    {
	        // received a push notification
	    	MessageReceived(aContext, aIntent.getExtras());
	    }
	}
	
	/**
	 * Handle registration response from the CloudToDeviceMessage (C2DM)
	 * servers.
	 *
	 * @param intent Intent bundle from the C2DM server
	 */
    private void handleRegistration(Intent intent) {
    	String registration = intent.getStringExtra("error");
        if (registration != null)
        {
            RegistrationFailed(registration);
            return;
        }
        
        registration = intent.getStringExtra("unregistered");
        if (registration != null) {
        	Log.w("libjupiter-java", "C2DM unregistered.");
        	return;
        }
        
        registration = intent.getStringExtra("registration_id");
        if (registration!= null)
        {
            RegistrationSucceeded(registration);
        }
    }
}
