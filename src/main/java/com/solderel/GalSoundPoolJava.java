package com.solderel;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

/**
 * SoundPool-backed sound pool. Its fields are static, so every instance shares one pool.
 */
public class GalSoundPoolJava implements IGalSoundPool{
  public static final String TAG = "libjupiter-java-galsoundpooljava";
  
  static public SoundPool mSoundPool = null;
  
  static public int mLastPlayedStream = 0;

  public void Init(int aMaxStreams) {
    Log.e(TAG, "Init Object and create Soundpool");
    // Re-initialising releases the previous pool before a new one is created.
    if (mSoundPool != null) {
      mSoundPool.release(); 
    }
    
    mSoundPool = new SoundPool(aMaxStreams, AudioManager.STREAM_MUSIC, 0);
    
    mLastPlayedStream = 0;
  }

  public boolean Play(int aHandle, float aVolume, int aPriority) {
    int stream = 0;
    Log.d(TAG, "Play sound: " + aHandle);
    try {
      // play returns a stream ID, or 0 on failure. Loop 0 plays once and rate 1.0 is normal speed.
      // A thrown exception leaves stream at 0, so false is returned.
      stream = mSoundPool.play(aHandle, aVolume, aVolume, aPriority, 0, 1.0f);
    } catch (Exception ex) {
      Log.e(TAG, "Couldn't Play: " + aHandle + " from SoundPool.");
    }
    if (stream != 0)
    {
      mLastPlayedStream = stream;
      return true;
    } else {
      Log.e(TAG, "Unable to PlaySound: " + aHandle);
      return false;
    }
  }

  public int LoadSound(Context aContext, String aName) {
    Log.d(TAG, "Loading sound: " + aName);
    
    AssetFileDescriptor afd = null;

    // -1 is returned when the asset can't be opened. A failure inside load is rethrown unchecked,
    // after the descriptor is closed.
    int soundHandle = -1;
    try { 
        afd = aContext.getAssets().openFd(aName); 
    } catch (IOException e) {           
        e.printStackTrace();
    }
   
    if(afd != null) {
      try {
        // The returned sound ID is the handle Play expects.
        soundHandle = mSoundPool.load(afd, 1);
      } catch (Exception ex) {
        throw new RuntimeException(ex);
      } finally {
        try {
            afd.close();
        } catch (IOException e) {
          Log.e("libjupiter-java-galsoundpooljava","GalSoundPoolJava : LoadSound: AFD couldn't close");
          e.printStackTrace();
        }
      }
    }

    return soundHandle;
  }

  public void Release() {
    Log.d(TAG, "Release Engine");
    if (mSoundPool != null) {
      mSoundPool.release();
      mSoundPool = null;
    } 
  }
}
