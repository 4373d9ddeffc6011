// Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent), which no registry serves:
// it logs sessions and events (tag "FlurryAgent") instead of sending them. onStartSession runs the
// game's own SessionRunnable, which sets the agent up once (access$1200) and starts the session (access$1400).
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent
{
    private static final String TAG = "FlurryAgent";
    private static final FlurryAgent sAgent = new FlurryAgent();

    /** Set once the agent is set up. */
    boolean w = false;
    private String mApiKey;
    private boolean mInSession = false;

    public static void onStartSession(Context aContext, String aApiKey)
    {
        sAgent.mApiKey = aApiKey;
        new SessionRunnable(sAgent, aContext, false).run();
    }

    public static void onEndSession(Context aContext)
    {
        sAgent.mInSession = false;
        Log.i(TAG, "session ended");
    }

    public static void logEvent(String aEventName)
    {
        log(aEventName, null, false);
    }

    public static void logEvent(String aEventName, Map<String, String> aParameters)
    {
        log(aEventName, aParameters, false);
    }

    public static void logEvent(String aEventName, boolean aTimed)
    {
        log(aEventName, null, aTimed);
    }

    public static void logEvent(String aEventName, Map<String, String> aParameters, boolean aTimed)
    {
        log(aEventName, aParameters, aTimed);
    }

    public static void endTimedEvent(String aEventName)
    {
        if (sAgent.mInSession)
            Log.i(TAG, "timed event ended " + aEventName);
    }

    private static void log(String aEventName, Map<String, String> aParameters, boolean aTimed)
    {
        if (sAgent.mInSession)
            Log.i(TAG, (aTimed ? "timed event " : "event ") + aEventName + (aParameters != null ? " " + aParameters : ""));
    }

    static void access$1200(FlurryAgent aAgent, Context aContext)
    {
        aAgent.w = true;
        Log.i(TAG, "agent set up for " + aContext.getPackageName());
    }

    static void access$1400(FlurryAgent aAgent, Context aContext, boolean aForce)
    {
        aAgent.mInSession = true;
        Log.i(TAG, "session started " + aAgent.mApiKey);
    }
}
