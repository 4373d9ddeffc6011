// Replacement for Google's GCM client library (com.google.android.gcm), which no registry serves.
// Dispatches the push service's REGISTRATION and RECEIVE intents to the app's callbacks, storing or
// clearing the registration id first.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
    protected GCMBaseIntentService(String... aSenderIds)
    {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context aContext, Intent aIntent);

    protected abstract void onError(Context aContext, String aErrorId);

    protected abstract void onRegistered(Context aContext, String aRegistrationId);

    protected abstract void onUnregistered(Context aContext, String aRegistrationId);

    @Override
    protected final void onHandleIntent(Intent aIntent)
    {
        Context context = getApplicationContext();
        String action = aIntent.getAction();
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
        {
            String registrationId = aIntent.getStringExtra("registration_id");
            String error = aIntent.getStringExtra("error");
            if (registrationId != null)
            {
                GCMRegistrar.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            }
            else if (aIntent.getStringExtra("unregistered") != null)
            {
                String oldId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, oldId);
            }
            else if (error != null)
            {
                // In this stub every error goes straight to onError. The real library retries
                // SERVICE_NOT_AVAILABLE with backoff and reports it through onRecoverableError.
                onError(context, error);
            }
        }
        else if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
        {
            onMessage(context, aIntent);
        }
    }
}
