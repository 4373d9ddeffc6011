// Replacement for Google's GCM client library (com.google.android.gcm), which no registry serves.
// It keeps the registration id in the app's preferences and sends REGISTER / UNREGISTER intents to the
// push service (Google Services Framework), which answers through GCMBaseIntentService.
package com.google.android.gcm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar
{
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";
    static final String PROPERTY_ON_SERVER = "onServer";
    static final String GSF_PACKAGE = "com.google.android.gsf";

    public static void checkDevice(Context aContext)
    {
        // This stub checks only the API level. The real library also throws when the
        // com.google.android.gsf package is not installed.
        if (Build.VERSION.SDK_INT < 8)
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
    }

    /**
     * This stub checks only the permission. The real library also checks the receivers the
     * manifest declares.
     */
    public static void checkManifest(Context aContext)
    {
        String permission = aContext.getPackageName() + ".permission.C2D_MESSAGE";
        try
        {
            aContext.getPackageManager().getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static void register(Context aContext, String... aSenderIds)
    {
        StringBuilder senders = new StringBuilder();
        for (String id : aSenderIds)
            senders.append(senders.length() > 0 ? "," : "").append(id);
        aContext.startService(serviceIntent(aContext, "com.google.android.c2dm.intent.REGISTER").putExtra("sender", senders.toString()));
    }

    public static void unregister(Context aContext)
    {
        aContext.startService(serviceIntent(aContext, "com.google.android.c2dm.intent.UNREGISTER"));
    }

    public static String getRegistrationId(Context aContext)
    {
        return preferences(aContext).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context aContext)
    {
        return getRegistrationId(aContext).length() > 0;
    }

    public static boolean isRegisteredOnServer(Context aContext)
    {
        return preferences(aContext).getBoolean(PROPERTY_ON_SERVER, false);
    }

    static void setRegistrationId(Context aContext, String aRegistrationId)
    {
        preferences(aContext).edit().putString(PROPERTY_REG_ID, aRegistrationId).commit();
    }

    private static Intent serviceIntent(Context aContext, String aAction)
    {
        Intent intent = new Intent(aAction).setPackage(GSF_PACKAGE);
        return intent.putExtra("app", PendingIntent.getBroadcast(aContext, 0, new Intent(), 0));
    }

    private static SharedPreferences preferences(Context aContext)
    {
        return aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
