/*
 * Wraps one MediaPlayer together with a name, an integer handle and a state code. Callers move the
 * state through SetState. The wrapper itself changes the state only when the player reports
 * completion, and it logs errors.
 */
package com.solderel;

import android.media.MediaPlayer;
import android.util.Log;

// Player class
class GalMediaPlayer implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
    private static final String TAG = "libjupiter-java";

    /**
     * -1 means no state has been set yet. The constructor starts here, and only callers or
     * onCompletion change it.
     */
    public static int STATE_CRAP = -1;
    public static int STATE_PREPARED = 0;
    public static int STATE_STARTED = 1;
    public static int STATE_STOPPED = 2;
    public static int STATE_PAUSED = 3;
    public static int STATE_PLAYBACK_COMPLETE = 4;

    private int mState;

    public MediaPlayer mPlayer;

    public String mName;
    public int mHandle;

    GalMediaPlayer(String aName, int aHandle)
    {
        mState = STATE_CRAP;
        mPlayer = new MediaPlayer();
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);

        mName = aName;
        mHandle = aHandle;
    }

    public int GetState()
    {
        return mState;
    }

    public void SetState(int aState)
    {
        mState = aState;
    }

    public MediaPlayer GetMediaPlayer()
    {
        return mPlayer;
    }

    /**
     * Only drops the reference, so GetMediaPlayer and mPlayer give null afterwards.
     */
    public void ReleaseMediaPlayer()
    {
        mPlayer = null;
    }
 
    @Override
    public boolean onError(MediaPlayer aMp, int aWhat, int aExtra)
    {
        Log.e(TAG, "onError MediaPlayer : " + aWhat + ", " + aExtra);
        // Returning false tells MediaPlayer the error was not handled, so it calls onCompletion
        // next. As a result, an error also leaves the state at STATE_PLAYBACK_COMPLETE.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        Log.v(TAG,"Playback completed for " + mName);
        mState = STATE_PLAYBACK_COMPLETE;
    }
}
