// Replacement for Google's GCM client library (com.google.android.gcm), which no registry serves.
// The receiver the app's manifest declares for the push service's REGISTRATION and RECEIVE broadcasts:
// it starts the app's <package>.GCMIntentService with the intent it received.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public final void onReceive(Context aContext, Intent aIntent)
    {
        aContext.startService(new Intent(aIntent).setClassName(aContext, aContext.getPackageName() + ".GCMIntentService"));
    }
}
