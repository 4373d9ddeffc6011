/*
 * Wraps a deferred LocationManager.requestLocationUpdates call in a Runnable, capturing provider,
 * minimum time, minimum distance and listener at construction so the registration can run later on
 * whichever thread executes it.
 */
package com.solderel;

import android.location.LocationListener;
import android.location.LocationManager;

class RequestLocationRunnable implements Runnable{
    LocationManager mMgr;
    String mProvider;
    long mMinTime;
    float mMinDistance;
    LocationListener mListener;
    
    RequestLocationRunnable(LocationManager aMgr, String aProvider, long aMinTime, float aMinDistance, LocationListener aListener){
        mMgr = aMgr;
        mProvider = aProvider;
        mMinTime = aMinTime;
        mMinDistance = aMinDistance;
        mListener = aListener;
    }

    @Override
    public void run() {
        mMgr.requestLocationUpdates(mProvider, mMinTime, mMinDistance, mListener);
    }
}
