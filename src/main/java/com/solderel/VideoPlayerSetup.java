/*
 * Runs on the UI thread to prepare the video surface: it sets the GL view's background, registers
 * VideoManager's instance as the surface callback, hands the view and holder to VideoManager, and
 * shows the SurfaceView above other views. Once that surface is created,
 * VideoManager.surfaceCreated runs the second Play pass.
 */
package com.solderel;

import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

class VideoPlayerSetup implements Runnable
{
    private static final String TAG = "libjupiter-java";
    JupiterActivity mActivity = null;
    
    VideoPlayerSetup(JupiterActivity aActivity)
    {
        mActivity  = aActivity;
    }

    @Override
    public void run() 
    {
        mActivity.GetGLView().setBackgroundColor(Color.argb(0, 0, 0, 255));
        final SurfaceView videoView = (SurfaceView) mActivity.findViewById(R.id.videoView);
        VideoManager.SetSurfaceView(videoView);
        SurfaceHolder holder = videoView.getHolder();
        holder.addCallback(VideoManager.getInstance());
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
        VideoManager.SetHolder(holder);
        videoView.setVisibility(View.VISIBLE);
        videoView.setZOrderOnTop(true);
    }
}
