/*
 * Drives the native engine from the GL rendering callbacks. The first surface creation calls
 * EngineInit, and the engine is marked initialized only if that returns true. Later surface
 * creations trigger a graphics context reset instead. Each frame measures the wall-clock time
 * since the previous frame in static fields. While the device is not locked, it updates the engine
 * and then passes that time in seconds as the delta.
 */
package com.solderel;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//----------------------------------------------------------------------------------
class JupiterRenderer implements GLSurfaceView.Renderer 
{ 
	//------------------------------------------------------------------------------
	final private static String		TAG			= "libjupiter-java";

	//------------------------------------------------------------------------------
	//Game Loop
	static 	long							mOldTime 	= 0;
	/**
	 * Static, so timing is shared by every renderer instance; mOldTime of 0 means no frame has
	 * been timed yet.
	 */
	static 	long							mNewTime 	= 0;
	
	//------------------------------------------------------------------------------
    boolean								mContextReset 				= false;
	SuperView							mView 						= null;
	
	//------------------------------------------------------------------------------
	JupiterRenderer(SuperView aView) 
	{
		mView = aView;
	}

	//------------------------------------------------------------------------------
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
		Log.i(TAG, "SimpleRenderer.onSurfaceCreated");
		if (JupiterActivity.IsEngineInitialized())
		{
			// Consumed by the next onDrawFrame, which clears the screen once.
			mContextReset = true;
			Log.i(TAG, "    onSurfaceCreated will trigger a context reset.");
			JupiterActivity.EngineGraphicContextReset();
		}
		else
		{
			if( JupiterActivity.EngineInit() )
			{
				Log.i(TAG, "engine said true");
				// A false result leaves the engine uninitialized, so the next onSurfaceCreated
				// calls EngineInit again.
				JupiterActivity.SetEngineInitialized(true);
			}
			else
			{
				Log.i(TAG, "engine said false");
			}
				
		}
    }

	//------------------------------------------------------------------------------
    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
    	Log.i(TAG, "SimpleRenderer.onSurfaceChanged w : " + w + ", h : " + h);

    	JupiterActivity.EngineResizeScreen(w, h);
    }

	//------------------------------------------------------------------------------
    public void onDrawFrame(GL10 gl)
    {
        if(mContextReset)
        {
        	Log.e(TAG, "All textures need to be reloaded... onDrawFrame CONTEXT RESET.");
        	gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        	mContextReset = false;
        }
            
        mNewTime = System.currentTimeMillis();
        // On the first frame the delta becomes 0 instead of the whole epoch time.
        if (mOldTime == 0) 
        {
        	mOldTime = mNewTime;
        }
            
        if(!JupiterActivity.GetDeviceLocked()) 
        {
        	JupiterActivity.EngineUpdate();
        	// The delta is set after EngineUpdate, so each update sees the value from the previous
        	// frame; frames at 1000 and 1016 ms give 16 * 0.001 = 0.016 s.
        	JupiterActivity.EngineSetCurrentDeltaTime((float)(mNewTime - mOldTime) * 0.001f );
        }
            
        // Advanced even while locked, so unlocking does not produce one huge delta covering the
        // locked period.
        mOldTime = mNewTime;
    }
}
