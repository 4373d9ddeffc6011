/*
 * Plays two kinds of audio: short sound effects and longer clips. Sound effects go through an
 * IGalSoundPool that InitSounds picks. Clips are GalMediaPlayer entries in mClips, indexed by
 * handle, and each is opened from assets the first time it is played. Each clip's stored state
 * decides which commands act on it. Handles in mClipExceptions keep playing through PauseAllAudio
 * when the activity disallows pausing them. All state is static, so SetAssetManager,
 * SetApplicationContext and InitSounds must run before clips are played or sounds are loaded.
 */
package com.solderel;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.Vector;

class GalSoundManagerJava
{
  private static final String TAG = "libjupiter-java-soundmanager";

  // Media players, indexed by clip handle
  private static Vector<GalMediaPlayer> mClips = new Vector<GalMediaPlayer>();
  // Clip handles that keep playing while the rest of the audio is paused
  private static Vector<Integer> mClipExceptions = new Vector<Integer>();
  
  /**
   * Only GetPlayer uses this, to open clip files, so it must be set before the first PlayClip.
   */
  private static AssetManager mAssetManager;

  /**
   * Set by InitSounds. LoadSound, PlaySound and CleanSounds call it directly, so InitSounds must
   * come first.
   */
  static private IGalSoundPool mGalSoundPool;

  /**
   * Gain for every sound effect. SetSFXVolume sets it from a 0–100 value, and at 0 or below
   * PlaySound never reaches the pool.
   */
  private static float mSFXVolume = 1.0f;

  private static int mMaxStreams  = 15;
  private static int mLastPlayedStream = 0;

  /**
   * Handed to the pool's LoadSound, which may read assets through it.
   */
  private static Context mContext;

/////////////////////////////
// Audio entries...
 
  static GalMediaPlayer GetPlayer(int aHandle)
  {
    // The handle must be a valid index, or Vector.get throws ArrayIndexOutOfBoundsException.
    GalMediaPlayer mp = mClips.get(aHandle);
    
    // Lazy Loading!
    if(mp.GetState() == GalMediaPlayer.STATE_CRAP)
    {
      try
      {
        // Offset and length let the player read just this asset's bytes. The descriptor is closed
        // once the player has its data source.
        AssetFileDescriptor afd = mAssetManager.openFd(mp.mName);
        mp.GetMediaPlayer().setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
        afd.close();
      }
      catch (IOException e)
      {
        Log.e(TAG, "AudioManager.GetPlayer - File not found? : " + mp.mName+" reason: "+e.toString());
        e.printStackTrace();
        return null;
      }
      
      try
      {
        // prepare() is synchronous, so the first play of a large clip blocks until it is decoded
        // enough to start.
        mp.GetMediaPlayer().prepare();
      }
      catch (IllegalStateException e)
      {
        Log.e(TAG, "prepare - illegal state : " + mp.mName);
        e.printStackTrace();
        return null;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        return null;
      }
      
      // Reached only when both setDataSource and prepare succeeded.
      mp.SetState(GalMediaPlayer.STATE_PREPARED);        
    }
    return mp;
  } 
  
  static int LoadSound(String aName) {
    // The returned value is the pool's sound handle, which is what PlaySound later takes.
    return mGalSoundPool.LoadSound(mContext, aName);
  }
  
  static int CreateClip(String aName, boolean aIsLooping)
  {
    // Finds the first slot freed by DeleteClip (mHandle == -1). If none is free, index ends equal
    // to mClips.size(). Example: with handles 0, 1 and 2 and clip 1 deleted, index becomes 1 and
    // slot 1 gets a new player.
    int index = 0;

    for (GalMediaPlayer m : mClips)
    {
      if(m.mHandle == -1)
      {
        // When we found a gap - claim that!
        m.mHandle = index;
        break;
      }
      index++; // get the insertion point...
    }
    
    Log.v("TAG", "Create clip "+aName+" and id "+index);


    // Can only append a vector at the position of the end.    
    if(index < mClips.size())
    {
      // We found a gap in the array - take that
      mClips.set(index,new GalMediaPlayer(aName,index));
    }
    else
    {
      // We add this onto the size of the array. 
      GalMediaPlayer mp = new GalMediaPlayer(aName,mClips.size());
      mClips.addElement(mp);
      // The new handle equals the old size, e.g. 3 when three clips already exist.
      index = mp.mHandle;
    }

    // Inserted position of current entry in the array of game entries...
    return index;    
  }
  
  static void DeleteClip(int aHandle)
  {
    // The entry stays in mClips so other handles keep their indices. Only its handle becomes -1,
    // so the size in the log never shrinks.
    GalMediaPlayer mp = mClips.get(aHandle);
    // Search for exceptions and remove if in list    
    if(!mClipExceptions.isEmpty()){
      // The exception is removed so a reused handle doesn't inherit it. One removal is enough
      // because AddPauseException stores no duplicates. Breaking right after remove keeps the
      // loop's iterator from being used on a changed list.
      int i = 0;
      for(int exceptionHandle : mClipExceptions){
        if(exceptionHandle == aHandle){
          mClipExceptions.remove(i);
          break;
        }
        i++;
      }
    }
    
    if(mp != null)
    {
      // The player is stopped, reset and released, then marked STATE_CRAP with handle -1.
      mp.GetMediaPlayer().stop();
      mp.GetMediaPlayer().reset();
      mp.GetMediaPlayer().release();
      
      mp.ReleaseMediaPlayer();
      mp.SetState(GalMediaPlayer.STATE_CRAP);
      
      // Mark the slot as free so CreateClip can reuse it
      mp.mHandle = -1;
    }

    Log.v(TAG,"Delete audio "+aHandle+" and "+mClips.size()+" audio left");
  }
  
  static boolean IsPlaying(int aHandle)
  {
    GalMediaPlayer mp = mClips.get(aHandle);
    // Uses the stored state only, so a paused or stopped clip reports false without asking the
    // player.
    return (mp.GetState() == GalMediaPlayer.STATE_STARTED);
  }

///////////////////
// Sound i.e. SoundPool entries

  static void InitSounds(int maxStreams) {
    Log.d("libjupiter-java", "Current API Version: " + JupiterActivity.GetApiVersion());

    // OpenSL is only used from API level 9 and when the engine asks for it
    if(JupiterActivity.EngineUsingOpenSL() && JupiterActivity.GetApiVersion() >= Build.VERSION_CODES.GINGERBREAD){
      mGalSoundPool = new GalSoundPoolOpenSL();
    }else{
      mGalSoundPool = new GalSoundPoolJava();
    }
    
    // Each pool's Init first releases an engine that same implementation created earlier.
    mGalSoundPool.Init(maxStreams);
  }
  
  static void CleanSounds() {
    mGalSoundPool.Release();
  }
  
  static boolean PlaySound(int aHandle, int aPriority, int aLoop, float aRate) {
    // A volume of 0 returns false, just as a failed play does.
    if (mSFXVolume <= 0.0f) {
      return false;
    }
    return mGalSoundPool.Play(aHandle, mSFXVolume, aPriority);
  }
  
  static boolean PlaySound(int aHandle, int aPriority) {
    if (mSFXVolume <= 0.0f) {
      return false;
    } 
    return mGalSoundPool.Play(aHandle, mSFXVolume, aPriority);
  }
  
/////////////////
// Audio commands for the media players
  
  static void PlayClip(int aHandle,boolean aLoop)
  {
    // GetPlayer loads the clip on first use; null means the load failed and nothing plays.
    GalMediaPlayer mp = GetPlayer(aHandle);
    
    if(mp!=null)
    {
      try
      {
        mp.GetMediaPlayer().setLooping(aLoop);
        
        // A stopped player must be prepared again before start() works. Prepared and paused clips
        // start directly.
        if(mp.GetState() == GalMediaPlayer.STATE_STOPPED)
        {
          mp.GetMediaPlayer().prepare();
        }
        
        mp.GetMediaPlayer().start();
        
        mp.SetState(GalMediaPlayer.STATE_STARTED);
   
        Log.v(TAG,"Playing music (cached) "+mp.mName);
      }
      catch (IllegalStateException e)
      {
        Log.e(TAG, "start - illegal state : " + mp.mName);
        e.printStackTrace();
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
        return;
      }
    }
  }

  /**
   * A clip never loaded is left to load on its first PlayClip. Otherwise the state becomes STOPPED
   * even if stop() threw, so the next PlayClip prepares again.
   */
  static void StopClip(int aHandle)
  {
    GalMediaPlayer mp = mClips.get(aHandle);

    if(mp.GetState() == GalMediaPlayer.STATE_CRAP)
    {
      return;
    }

    try
    {
      mp.GetMediaPlayer().stop();
    }
    catch (IllegalStateException e)
    {
      Log.e(TAG, "stop - illegal state : " + mp.mName);
      e.printStackTrace();
    }

    mp.SetState(GalMediaPlayer.STATE_STOPPED);

    Log.v(TAG,"Stopped sound "+mp.mName);
  }

  static void PauseClip(int aHandle)
  {
    GalMediaPlayer mp = mClips.get(aHandle);

    // Only a started clip is paused. Its state becomes PAUSED even if pause() threw.
    if(mp.GetState() == GalMediaPlayer.STATE_STARTED)
    {
      try
      {
        mp.GetMediaPlayer().pause();
      }
      catch (IllegalStateException e)
      {
        Log.e(TAG, "pause - illegal state : " + mp.mName);
        e.printStackTrace();
      }

      mp.SetState(GalMediaPlayer.STATE_PAUSED);
      
      Log.v(TAG,"Paused sound "+mp.mName);
    }
  }

  static void ResumeClip(int aHandle)
  {
    GalMediaPlayer mp = mClips.get(aHandle);

    // Only a paused clip is restarted. Its state becomes STARTED even if start() threw.
    if(mp.GetState() == GalMediaPlayer.STATE_PAUSED)
    {
      try
      {
        mp.GetMediaPlayer().start();
      }
      catch (IllegalStateException e)
      {
        Log.e(TAG, "Resume - illegal state : " + mp.mName);
        e.printStackTrace();
      }

      mp.SetState(GalMediaPlayer.STATE_STARTED);
      Log.v(TAG,"Resume sound "+mp.mName);
    }
  }

  static void SetVolume(int aHandle,float aLeftVolume,float aRightVolume)
  {
    GalMediaPlayer mp = mClips.get(aHandle);

    try
    {
      // Clip volume is set per channel and is independent of mSFXVolume.
      mp.GetMediaPlayer().setVolume(aLeftVolume, aRightVolume);
      Log.v(TAG,"Set volume for sound "+mp.mName+" left "+aLeftVolume+" right "+aRightVolume);
    }
    catch (IllegalStateException e)
    {
      Log.e(TAG, "setVolume - illegal state : " + mp.mName);
      e.printStackTrace();
    }
  }
  
  static void SetLooping(int aHandle, boolean aLoop)
  {
    GalMediaPlayer mp = mClips.get(aHandle);

    // Unlike PlayClip, this doesn't load the clip first.
    mp.GetMediaPlayer().setLooping(aLoop);
  }

  static void SeekTo(int aHandle,int aTime)
  {
    GalMediaPlayer mp = mClips.get(aHandle);

    // Any state except STOPPED is passed on; a stopped player is prepared again by PlayClip before
    // it can seek.
    if(mp.GetState() != GalMediaPlayer.STATE_STOPPED)
    {
      try
      {
        mp.GetMediaPlayer().seekTo(aTime);
      }
      catch (IllegalStateException e)
      {
        Log.e(TAG, "seekTo - illegal state : " + mp.mName);
        e.printStackTrace();
      }
      
      Log.v(TAG,"SeekTo for sound "+mp.mName+" time in ms :"+aTime);
    }
  }

  static void AddPauseException(int aHandle)
  {
    // The full list is scanned, and the handle is added only if absent.
    boolean isItemPresent = false;

    // Doesn't allow duplicate exceptions
    if(!mClipExceptions.isEmpty()){
      for(int entry : mClipExceptions){
        if(entry == aHandle){
          isItemPresent = true;
        }
      }
    }
    
    // If it doesn't have this exception, then add it
    if(!isItemPresent){
      mClipExceptions.addElement(aHandle);
      Log.d("libjupiter-java-soundmanager-exceptions", "Added Pause Exception for Handle: " + aHandle);
    }
  }

  // Pause everything 
  static void PauseAllAudio()
  {
    Log.v(TAG, "PauseAllAudio()");

    for(GalMediaPlayer entry : mClips)
    {
    	// When GetCanPauseExceptions() is true, every started clip is paused. Otherwise excepted
    	// handles keep playing. Example: exceptions [2] with clips 0 and 2 started pauses only
    	// clip 0.
    	if(entry.GetState() == GalMediaPlayer.STATE_STARTED)
    	{
        Log.d("libjupiter-java-soundmanager-exceptions", "CanPauseExceptions? : " + JupiterActivity.GetCanPauseExceptions());
    		if(JupiterActivity.GetCanPauseExceptions()){
    			try
    			{
    				entry.GetMediaPlayer().pause();
    			}
    			catch (IllegalStateException e)
    			{
    				Log.e(TAG, "pause - illegal state : " + entry.mName);
    				e.printStackTrace();
    			}

    			// The state becomes PAUSED even if pause() threw.
    			entry.SetState(GalMediaPlayer.STATE_PAUSED);
    		}
    		else{
    		  boolean isItemPresent = false;
    		  Log.d("libjupiter-java-soundmanager-exceptions", "Comparing MediaPlayer: " + entry.mHandle + " name : " + entry.mName);
    			if(!mClipExceptions.isEmpty()){
    			  for(int exceptionHandle : mClipExceptions){
              Log.d("libjupiter-java-soundmanager-exceptions", entry.mHandle + " compared with: " + exceptionHandle);
              if(exceptionHandle == entry.mHandle){
                isItemPresent = true;
    			    break;
    			  }
    			}
    			}
    			// If it doesn't have this exception, then pause
    			if(!isItemPresent){
            try
            {
              entry.GetMediaPlayer().pause();
            }
            catch (IllegalStateException e)
            {
              Log.e(TAG, "pause - illegal state : " + entry.mName);
              e.printStackTrace();
            }
    			  entry.SetState(GalMediaPlayer.STATE_PAUSED);
    			}
    		}
    	}
    }
  }

  // Wake up everything
  static void ResumeAllAudio()
  {
    // Restarts every paused clip, including ones paused one by one with PauseClip. A clip whose
    // start() fails stays paused, and the loop goes on to the next.
    for(GalMediaPlayer entry : mClips)
    {
      if(entry.GetState() == GalMediaPlayer.STATE_PAUSED)
      {
        try
        {
          entry.GetMediaPlayer().start();
        }
        catch (IllegalStateException e)
        {
          Log.e(TAG, "start - illegal state : " + entry.mName);
          e.printStackTrace();
          continue;
        }
        entry.SetState(GalMediaPlayer.STATE_STARTED);
      }
    }
  }

  // Wake up paused audio that has a pause exception
  static void ResumeMutedAudio()
  {
    for(GalMediaPlayer entry : mClips)
    {
      // An excepted clip that was paused, e.g. by PauseClip or by PauseAllAudio while exceptions
      // could be paused, restarts here once GetCanPauseExceptions() is false.
      if(entry.GetState() == GalMediaPlayer.STATE_PAUSED)
      {
    	Log.d("libjupiter-java-soundmanager-exceptions", "CanPauseExceptions? : " + JupiterActivity.GetCanPauseExceptions());
      	if(!JupiterActivity.GetCanPauseExceptions()){
      	  boolean isItemPresent = false;
      	  Log.d("libjupiter-java-soundmanager-exceptions", "Comparing MediaPlayer: " + entry.mHandle + " name : " + entry.mName);
      		if(!mClipExceptions.isEmpty()){
      		  for(int exceptionHandle : mClipExceptions){
      			Log.d("libjupiter-java-soundmanager-exceptions", entry.mHandle + " compared with: " + exceptionHandle);
      			if(exceptionHandle == entry.mHandle){
      			  isItemPresent = true;
      			  break;
      			}
      		  }
      		}
      		// If it has a pause exception, then resume
      		if(isItemPresent){
      			try
      		    {
      		      entry.GetMediaPlayer().start();
      		    }
      		    catch (IllegalStateException e)
      		    {
      		      Log.e(TAG, "resume mute - illegal state : " + entry.mName);
      		      e.printStackTrace();
      		    }
      		    // Unlike ResumeAllAudio, the state becomes STARTED even if start() threw.
      		    entry.SetState(GalMediaPlayer.STATE_STARTED);
      		}
      	}
      }
    }
  }

/////////////////
// Init and cleaning!
  
  static void SetAssetManager(AssetManager aManager)
  {
    mAssetManager = aManager;
  }

  static void SetApplicationContext(Context aContext)
  {
    mContext = aContext;
  }

  static void SetSFXVolume(int aVolume) {
    // Maps a percentage to a gain, e.g. 75 gives 0.75. No clamping is done, so 150 gives 1.5.
    mSFXVolume = ((float)aVolume / 100.0f);
  }
}
