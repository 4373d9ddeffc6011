/*
 * Supplies network-provider location fixes to the engine. SetActivity must run first, because
 * Initialize takes the system LocationManager through the stored activity. RequestLocation then
 * needs that manager. It builds a listener that forwards each fix to JupiterActivity and posts the
 * registration to the UI thread.
 */
package com.solderel;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

class GalLocationManager
{
    /**
     * Null until Initialize has run. RequestLocation passes it on without checking it.
     */
    static LocationManager mMgr;
    /**
     * Must be set through SetActivity before Initialize or RequestLocation, since both dereference
     * it.
     */
    static JupiterActivity mActivity;
    private static final String TAG = "libjupiter-java";

    static void Initialize()
    {
        mMgr = (LocationManager)mActivity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Each call creates and registers another listener, so calling it twice gives two listeners
     * that both forward fixes.
     */
    static void RequestLocation()
    {
        // A new listener is made per call. Each fix goes to the engine as latitude, longitude,
        // then fix time in UTC milliseconds.
        LocationListener aListener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                JupiterActivity.EngineLocationAcquired(location.getLatitude(),location.getLongitude(),location.getTime());
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
                Log.v(TAG,"onStatusChanged provider : " + provider + ", status : , bundle : " + extras);
            }

            @Override
            public void onProviderEnabled(String provider)
            {
                Log.v(TAG,"onProviderEnabled provider : " + provider);

            }

            @Override
            public void onProviderDisabled(String provider)
            {
                Log.v(TAG,"onProviderDisabled provider : " + provider);
            }
        };

        // Zero minimum time and zero distance ask the provider for updates as often as it produces
        // them. runOnUiThread runs the request immediately when already on the UI thread and
        // queues it otherwise.
        RequestLocationRunnable aReq = new RequestLocationRunnable(mMgr,LocationManager.NETWORK_PROVIDER, 0L, 0.0f, aListener);
        mActivity.runOnUiThread(aReq);
    }

    static void SetActivity(JupiterActivity aActivity)
    {
        mActivity = aActivity;
    };
}
