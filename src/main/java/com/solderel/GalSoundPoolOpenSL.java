/*
 * Plays sound effects through a native OpenSL engine that the Native methods reach. Init creates
 * the engine, first releasing one made by an earlier Init. LoadSound keeps the first context's
 * AssetManager, and Play passes it to the native side with each play. A nonzero stream id means
 * success.
 */
package com.solderel;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

public class GalSoundPoolOpenSL implements IGalSoundPool {
  public static final String TAG = "libjupiter-java-galsoundpoolopensl";

  static public boolean mIsInit = false;
  static public AssetManager mAssetManager;
  static public int mLastPlayedStream = 0;

  public void Init(int aMaxStreams) {
    Log.e(TAG, "Init Object and create Engine");
    if (mIsInit) {
      Release();
    }

    NativeCreateEngine(aMaxStreams);

    mIsInit = true;
    mLastPlayedStream = 0;
    // Cleared so the next LoadSound captures the asset manager again after a restart.
    mAssetManager = null;
  }

  public boolean Play(int aHandle, float aVolume, int aPriority) {
    int stream = 0;
    Log.d(TAG, "Play sound: " + aHandle);

    // The priority isn't passed on; the native call takes only the asset manager, handle and
    // volume.
    stream = NativePlaySound(mAssetManager, aHandle, aVolume);

    if (stream != 0) {
      mLastPlayedStream = stream;
      return true;
    } else {
      Log.e(TAG, "GalSoundPoolOpenSL : Unable to PlaySound: " + aHandle);
      return false;
    }
  }

  public int LoadSound(Context aContext, String aName) {
    Log.d(TAG, "Loading sound: " + aName);
    
    if(mAssetManager == null) {
      mAssetManager = aContext.getAssets(); 
    }

    return NativeLoadSound(aName);
  }

  public void Release() {
    Log.d(TAG, "Release Engine");
    if (mIsInit) {
      NativeReleaseEngine();
      mIsInit = false;
    }
    mLastPlayedStream = 0;
  }

  static native void NativeCreateEngine(int aMaxStreams);
  static native int NativePlaySound(AssetManager aAssetManager, int aHandle, float aVolume);
  static native int NativeLoadSound(String name);
  static native void NativeReleaseEngine();
}
