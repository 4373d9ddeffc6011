/*
 * Connects Google Cloud Messaging registration to native code. The static entry points take their
 * context from JupiterActivity and do nothing, or return false or "", when that context is null.
 * Register and Unregister start asynchronous requests, and the service callbacks later report the
 * outcome through the private native methods. The static transaction state records which request
 * is in flight, so onError can send a failure to the matching native callback. Shared preferences
 * hold an archived registration ID and a "notification_google_synched" flag. Successful callbacks
 * set both, and CheckIsGoogleSynched clears the flag when the live ID no longer matches the
 * archive.
 */
package com.solderel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GalGCMessaging extends GCMBaseIntentService
{   
    /**
     * Says which registrar request is outstanding. onError reads it to choose between the
     * registration and unregistration failure callbacks.
     */
    public enum GCMTransState
    {
        GCM_NULL,
        GCM_REGISTERING,
        GCM_UNREGISTERING
    };
    
    /**
     * Shared by the static entry points and the service callbacks. It is set just before a
     * registrar request starts and set back to GCM_NULL once an outcome has been reported.
     */
    public static GCMTransState mGCMTransState = GCMTransState.GCM_NULL;
    
    public static final String JUPITERTAG = "libjupiter-java-GCM";
    /**
     * Asks GCMRegistrar whether the device holds a registration ID. The device and manifest checks
     * run first, as they do before every registrar query in this class.
     */
    public static boolean GetIsRegistered()
    {
        Log.v(JUPITERTAG,"Entering GalGCMessaging::GetIsRegisteredOnServer");
        boolean aResult = false;

        Context aContext = JupiterActivity.GetContext();
        
        if (aContext != null)
        {
            GCMRegistrar.checkDevice(aContext);
            GCMRegistrar.checkManifest(aContext);
            aResult = GCMRegistrar.isRegistered(aContext);
        }
        
        return aResult;
    }    
    
    /**
     * Only ever clears "notification_google_synched" and never sets it. For example, an archived
     * "" against a live non-empty ID clears the flag, while two equal IDs, including both "",
     * leave it as it is.
     */
    public static void CheckIsGoogleSynched()
    {
        Log.v(JUPITERTAG,"Entering GalGCMessaging::GetIsRegisteredOnServer");
        
        Context aContext = JupiterActivity.GetContext();
        
        if (aContext != null)
        {
            GCMRegistrar.checkDevice(aContext);
            GCMRegistrar.checkManifest(aContext);
            String aRegID = GCMRegistrar.getRegistrationId(aContext);
            String aArchivedID = com.solderel.SharedPreferenceBridge.GetSharedPrefString("archived_registration_id", "");
            if( !aRegID.equals(aArchivedID) )
            {
                com.solderel.SharedPreferenceBridge.SetSharedPrefBool("notification_google_synched",false);
            }
        }
    }
    
    /**
     * Reads GCMRegistrar's registered-on-server flag. This class never sets that flag itself, and
     * the method gives false when there is no context.
     */
    public static boolean GetIsRegisteredOnServer()
    {
        Log.v(JUPITERTAG,"Entering GalGCMessaging::GetIsRegisteredOnServer");
        boolean aResult = false;
        
        Context aContext = JupiterActivity.GetContext();
        
        if (aContext != null)
        {
            GCMRegistrar.checkDevice(aContext);
            GCMRegistrar.checkManifest(aContext);
            aResult = GCMRegistrar.isRegisteredOnServer(aContext);
        }
        
        return aResult;
    }
    
    /**
     * Gives "" both when there is no context and when the device has no registration yet.
     */
    public static String GetRegistrationId()
    {
        Log.v(JUPITERTAG,"Entering GalGCMessaging::GetRegistrationId");
        String aResult = "";
        
        Context aContext = JupiterActivity.GetContext();
        
        if ( aContext != null )
        {
            GCMRegistrar.checkDevice(aContext);
            GCMRegistrar.checkManifest(aContext);
            aResult = GCMRegistrar.getRegistrationId(aContext);
            Log.v(JUPITERTAG,"GalGCMessaging::GetRegistrationId -> " + aResult);
        }
        
        return aResult;
    }

    /**
     * With no stored ID, it marks REGISTERING and starts the asynchronous request, and the answer
     * later arrives in onRegistered or onError. With an existing ID, it reports success at once on
     * the caller's thread, without touching the preferences or the transaction state.
     */
    public static void Register(String aProjectID)
    {
        Log.v(JUPITERTAG,"Entering GalGCMessaging::Register");
        Context aContext = JupiterActivity.GetContext();
        
        if (aContext != null)
        {
            GCMRegistrar.checkDevice(aContext);
            GCMRegistrar.checkManifest(aContext);
            String aRegistrationId = GCMRegistrar.getRegistrationId(aContext);
            if (aRegistrationId.equals(""))
            {
                Log.v(JUPITERTAG,"Registering with GCM servers.");
                mGCMTransState = GCMTransState.GCM_REGISTERING;
                GCMRegistrar.register(aContext, aProjectID);
            }
            else
            {
                RegistrationSucceeded(aRegistrationId);
            }
        }
    }
    
    /**
     * Mirrors Register. With no stored ID there is nothing to remove, so success is reported
     * immediately and the state stays unchanged.
     */
    public static void Unregister()
    {
        Log.v(JUPITERTAG,"Entering GalGCMessaging::Unregister");
        Context aContext = JupiterActivity.GetContext();
        if (aContext != null)
        {
            GCMRegistrar.checkDevice(aContext);
            GCMRegistrar.checkManifest(aContext);
            String aRegistrationId = GCMRegistrar.getRegistrationId(aContext);
            if (!aRegistrationId.equals(""))
            {
                Log.v(JUPITERTAG,"Unregistering from GCM servers.");
                mGCMTransState = GCMTransState.GCM_UNREGISTERING;
                GCMRegistrar.unregister(aContext);   
            }
            else
            {
                UnregistrationSucceeded();
            }
        }
    }

    /**
     * The sender ID is handed to GCMBaseIntentService, which uses it for the messages it accepts.
     */
    public GalGCMessaging(String aSenderId)
    {
        super(aSenderId);
    }

    /**
     * Receives the message extras and only logs them. Because it is protected, a subclass can
     * override it to act on incoming payloads.
     */
    protected void MessageReceived(Context aContext, Bundle aMessage)
    {
        Log.v(JUPITERTAG,"Entering GalGCMessaging::MessageReceived");
    }

    @Override
    protected void onMessage(Context aContext, Intent aIntent)
    {
        Log.v(JUPITERTAG,"Entering GalGCMessaging::onMessage");
        // getExtras returns null when the intent carries no extras, so MessageReceived can receive
        // null.
        MessageReceived(aContext, aIntent.getExtras());
    }

    @Override
    protected void onError(Context context, String errorId)
    {
        Log.v(JUPITERTAG,"Entering GalGCMessaging::onError");
        
        // An error that arrives while the state is GCM_NULL is dropped. The state is reset after
        // each report, so a later error is not charged to a request that has already finished.
        switch(mGCMTransState)
        {
        case GCM_REGISTERING:
            RegistrationFailed(errorId);
            mGCMTransState = GCMTransState.GCM_NULL;
            break;
        case GCM_UNREGISTERING:
            UnregistrationFailed(errorId);
            mGCMTransState = GCMTransState.GCM_NULL;
            break;
        default:
            break;
        }
    }

    /**
     * The new ID is archived before the flag is set. This way a later CheckIsGoogleSynched finds
     * the live and archived IDs equal and leaves the flag true.
     */
    @Override
    protected void onRegistered(Context aContext, String aRegistrationId)
    {
        Log.v(JUPITERTAG,"Entering GalGCMessaging::onRegistered");
        com.solderel.SharedPreferenceBridge.SetSharedPrefString("archived_registration_id", aRegistrationId);
        com.solderel.SharedPreferenceBridge.SetSharedPrefBool("notification_google_synched",true);
        RegistrationSucceeded(aRegistrationId);
        mGCMTransState = GCMTransState.GCM_NULL;        
    }

    /**
     * Archiving "" matches the empty ID GCMRegistrar reports after unregistering, so
     * CheckIsGoogleSynched keeps the flag true.
     */
    @Override
    protected void onUnregistered(Context aContext, String aRegistrationId)
    {
        Log.v(JUPITERTAG,"Entering GalGCMessaging::onUnregistered");
        com.solderel.SharedPreferenceBridge.SetSharedPrefString("archived_registration_id", "");
        com.solderel.SharedPreferenceBridge.SetSharedPrefBool("notification_google_synched",true);
        UnregistrationSucceeded();
        mGCMTransState = GCMTransState.GCM_NULL;
    }

    /**
     * These are implemented in the loaded native library. They are called both from the service
     * callbacks and directly from Register and Unregister.
     */
    private native static void RegistrationSucceeded(String aRegistrationId); 
    private native static void RegistrationFailed(String aErrorId);
    private native static void UnregistrationSucceeded();
    private native static void UnregistrationFailed(String aErrorID);
}
