/*
 * Thin wrapper over FlurryAgent that starts an analytics session when constructed and checks
 * mIsActive before every event call. Events with a value send it as a single "Value" parameter,
 * converting ints to strings; the timed variants start events that StopTimedEventWithValue later
 * ends. After onStop ends the session, all send methods do nothing.
 */
package com.solderel;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class Flurry
{
    private static final String TAG = "libjupiter-java";

    /**
     * True only between construction and onStop; each send method checks it first.
     */
    private boolean mIsActive = false;
    private JupiterActivity mActivity;
    
    Flurry(JupiterActivity aActivity, String aApiKey, boolean aWithLocation)
    {
        this.mActivity = aActivity;
        FlurryAgent.onStartSession(this.mActivity, aApiKey);
        this.mIsActive = true;
    }
    
    public void SendEvent(String aEventName)
    {
        if ( mIsActive )
            FlurryAgent.logEvent(aEventName);
    }
    
    public void SendEventWithValue(String aEventName, int aValue)
    {
        if ( mIsActive )
        {
            Map<String, String> params = new HashMap<String, String>();
            // Example: SendEventWithValue("level", 5) logs "level" with the map {Value="5"}.
            params.put("Value", String.valueOf(aValue));
    
            FlurryAgent.logEvent(aEventName, params);
        }
    }

    public void SendEventWithValue(String aEventName, String aValue)
    {
        if ( mIsActive )
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Value", aValue);
    
            FlurryAgent.logEvent(aEventName, params);
        }
    }
    
    public void SendTimedEvent(String aEventName)
    {
        // The true flag starts a timed event, which stays open until endTimedEvent is called with
        // the same name.
        if ( mIsActive )
            FlurryAgent.logEvent(aEventName, true);
    }
    
    public void SendTimedEventWithValue(String aEventName, int aValue)
    {
        if ( mIsActive )
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Value", String.valueOf(aValue));
    
            FlurryAgent.logEvent(aEventName, params, true);
        }
    }

    public void SendTimedEventWithValue(String aEventName, String aValue)
    {
        if ( mIsActive )
        {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Value", aValue);
    
            FlurryAgent.logEvent(aEventName, params, true);
        }
    }

    public void StopTimedEventWithValue(String aEventName)
    {
        if ( mIsActive )
            FlurryAgent.endTimedEvent(aEventName);
    }
    
    public void onStop()
    {
        // The session is ended before the flag is cleared; no method restarts it, so this instance
        // stays silent afterwards.
        FlurryAgent.onEndSession(this.mActivity);
        
        mIsActive = false;
    }
    
}
