/*
 * Plays a video asset over the app's GL view through one static MediaPlayer, with shared state in
 * static fields and the single instance acting as listener for player and surface callbacks. Play
 * runs in two passes: the first records the file and posts VideoPlayerSetup to the UI thread, and
 * once the surface exists surfaceCreated calls Play again to open and prepare the asset. Playback
 * starts when both preparation and a valid video size are known. Completion, an open failure or
 * surface destruction hand the screen back to the GL view.
 */
package com.solderel;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

class VideoManager implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback, MediaPlayer.OnErrorListener
{
    private static final String TAG = "libjupiter-java";
    static int               mVideoWidth;
    static int               mVideoHeight;
    static boolean           mIsVideoSizeKnown = false;
    static boolean           mIsVideoReadyToBePlayed = false;
    static MediaPlayer       mCurrentMp = null;
    static SurfaceView       mSurfaceView = null;
    static int               mScreenWidth;
    static int               mScreenHeight;
    /**
     * Position in milliseconds saved by HardStop; startVideoPlayback seeks here when mHardPaused
     * is set, then resets it to 0.
     */
    static int               mPauseTime = 0;
    static boolean           mHardPaused = false;
    /**
     * Selects the pass Play runs: false sets up the surface, true loads the file. It is cleared
     * after loading or when opening fails.
     */
    static boolean           mRequested = false; 
    /**
     * Kept between the two Play passes and reused by HardResume, which replays the last requested
     * file.
     */
    static String            mFileName = "";
    static JupiterActivity   mActivity;
    static SurfaceHolder     mHolder;
    static SurfaceView       mPreview;
    static AssetManager      mAssetManager;
    
    // Singleton Pattern
    private static final VideoManager sInstance = new VideoManager();
    
    private VideoManager() {}
    
    public static VideoManager getInstance() {
        return sInstance;
    }
    
    static void Play(String aName)
    {
        try{
            Log.v(TAG, "VideoManager.Play called " + mRequested);
            if(!mRequested)
            {
                Log.v(TAG, "VideoManager.Play : " + aName);
                // Resets the size and prepared flags from any earlier video so the start gate
                // waits for the new file.
                doCleanUp();
                mFileName = aName; //NOTE: the first request only sets up the video surface; surfaceCreated calls Play again to load the file
                mRequested = true;
                VideoPlayerSetup aSetup = new VideoPlayerSetup(mActivity);
                mActivity.runOnUiThread(aSetup);
            }
            else
            {
                mCurrentMp = new MediaPlayer();
                // openFd only works on assets stored uncompressed. An IOException ends the video
                // below, as an error would.
                AssetFileDescriptor afd = mAssetManager.openFd(aName);
                try{
                    mCurrentMp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                }finally{
                    afd.close();
                }
                mCurrentMp.setDisplay(mHolder);
                mCurrentMp.prepare();//ensures preparation has succeeded before we attempt to play it
                mCurrentMp.setOnCompletionListener(getInstance());
                mCurrentMp.setOnPreparedListener(getInstance());
                mCurrentMp.setOnVideoSizeChangedListener(getInstance());
                mCurrentMp.setAudioStreamType(AudioManager.STREAM_MUSIC);   
                mRequested = false;
                mActivity.SetPlayingVideo(true);
            }
        }catch(IOException e){
            e.printStackTrace();
            // A failed open resets the request and takes the normal completion path, restoring the
            // GL view and telling the engine the video ended.
            mRequested = false;
            getInstance().onCompletion(mCurrentMp);
        }
    }
    
    static void Stop()
    {
        // Without a player only a warning is logged; the GL view is not restored and
        // SetPlayingVideo is not called.
        if(mCurrentMp != null)
        {
            GLSurfaceViewSetup aSetup = new GLSurfaceViewSetup(mActivity);
            mActivity.runOnUiThread(aSetup);
            mCurrentMp.release();
            mCurrentMp = null;
            mActivity.SetPlayingVideo(false);
        }
        else
        {
            Log.w(TAG, "VideoManager.Stop called but mCurrentMp is null.");
        }
    }
    
    /**
     * Used by completion: releases the given player rather than mCurrentMp and leaves the static
     * reference as it is.
     */
    private void Stop(MediaPlayer aMp)
    {
        GLSurfaceViewSetup aSetup = new GLSurfaceViewSetup(mActivity);
        mActivity.runOnUiThread(aSetup);
        aMp.release();
        mActivity.SetPlayingVideo(false);
    }
    
    static void HardStop()
    {
        Log.v(TAG, "HardStopping");
        mHardPaused = true;
        // Saved before stop and release, since the position can no longer be read afterwards.
        mPauseTime = mCurrentMp.getCurrentPosition();
        mCurrentMp.stop();
        mCurrentMp.release();
        mCurrentMp = null;
        // With mRequested false, HardResume's Play call goes through the surface setup pass again.
        mRequested = false;
        doCleanUp();
        mActivity.GetVideoView().setVisibility(View.INVISIBLE);
        mActivity.GetGLView().setBackgroundColor(Color.argb(0, 0, 0, 0));
        mActivity.GetGLView().onResume();
        Log.v(TAG, "HardStopped");
    }
    
    static void HardResume()
    {
        Play(mFileName);
    }

    /**
     * Fits the video inside the cached screen size without distortion, letting the side with the
     * larger video-to-screen ratio fill the screen. For 640x480 on 1280x720, 0.5 <= 0.667, so
     * orthoW = 720*640/480 = 960 and orthoH = 720. For 1920x800 on 1280x720, 1.5 > 1.11, so orthoW
     * = 1280 and orthoH = 1280*800/1920, truncated to 533.
     */
    private void startVideoPlayback() {
        int orthoW = mScreenWidth;
        int orthoH = mScreenHeight;
        if((float)mVideoWidth / (float)mScreenWidth <= (float)mVideoHeight / (float)mScreenHeight){
            orthoW = (int) (mScreenHeight * (float)mVideoWidth / (float)mVideoHeight);
            orthoH = mScreenHeight;
        }
        else{
            orthoW = mScreenWidth;
            orthoH = (int) (mScreenWidth * (float)mVideoHeight / (float)mVideoWidth);
        }
        Log.v(TAG, "Resizing Display Layout with values orthoW: " + orthoW + " & orthoH: " + orthoH);
        android.view.ViewGroup.LayoutParams aParms = mSurfaceView.getLayoutParams();
        aParms.width = orthoW - 1;
        aParms.height = orthoH;
        mSurfaceView.setLayoutParams(aParms);
        mHolder.setFixedSize(orthoW,orthoH);
        mHolder.setKeepScreenOn(true);
        mCurrentMp.setDisplay(mHolder);
        try{                    
            // A hard-paused video resumes from the saved position and clears it; any other start
            // rewinds to the beginning.
            if(mHardPaused)
            {
                mCurrentMp.seekTo(mPauseTime);
                mHardPaused = false;
                mPauseTime = 0;
            }
            else
                mCurrentMp.seekTo(0);
            mCurrentMp.start();
        }catch (IllegalStateException e) { 
            e.printStackTrace(); 
        }
    }
    
    static void SetActivity(JupiterActivity aActivity)
    {
        mActivity = aActivity;
    }
    
    static void SetAssetManager(AssetManager aManager)
    {
        mAssetManager = aManager;
    }
    
    static void SetHolder(SurfaceHolder aHolder)
    {
        mHolder = aHolder;
    }
    
    static void SetSurfaceView(SurfaceView aSurfaceView)
    {
        mSurfaceView = aSurfaceView;
    }
        
    @Override
    public void onCompletion(MediaPlayer aMp)
    {        
        Log.v(TAG, "onCompletion called " + aMp);
        Stop(aMp);
        JupiterActivity.EngineVideoEnded();
    }
    @Override
    public void onPrepared(MediaPlayer aMp) 
    { 
        mIsVideoReadyToBePlayed = true;
        // Whichever of onPrepared and onVideoSizeChanged arrives second finds both flags set and
        // starts playback.
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }
    @Override
    public void onVideoSizeChanged(MediaPlayer aMp, int aWidth, int aHeight) 
    {
        Log.v(TAG, "VideoManager.onVideoSizeChanged called " + aWidth + ", " + aHeight);
        // A zero dimension leaves the size unknown, so playback waits for a later size callback
        // with real values.
        if (aWidth == 0 || aHeight == 0) {Log.e(TAG, "invalid video width(" + aWidth + ") or height(" + aHeight + ")");return;}
        mIsVideoSizeKnown = true;
        mVideoWidth = aWidth;
        mVideoHeight = aHeight;
        
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown){
            startVideoPlayback();
        }
    }
    
    static void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
    {
        Log.v(TAG, "VideoManager.surfaceChanged called " + format + ", " + width + ", " + height);
        // Screen size is only taken while the video size is unknown, so surface changes during
        // playback leave the fit unchanged.
        if(!mIsVideoSizeKnown)
        {//cached so that we may do an ortho and keep the ratio correct
            mScreenWidth = width;
            mScreenHeight = height;
        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) 
    {
        Log.v(TAG, "VideoManager.surfaced called");
        Play(mFileName);
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
        Log.v(TAG, "VideoManager.surfaceDestroyed called");
        Stop();
    }
    

    @Override
    public boolean onError(MediaPlayer aMp, int aWhat, int aExtra) {
        Log.e(TAG, "OnError : " + aWhat + ", " + aExtra);
        onCompletion(aMp);
        return false;
    }
}
