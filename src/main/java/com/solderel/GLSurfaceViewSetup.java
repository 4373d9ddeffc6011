/*
 * Runnable that hides the activity's video view, shows its GL view over a transparent background
 * and resumes GL rendering.
 */
package com.solderel;

import android.graphics.Color;
import android.view.View;

class GLSurfaceViewSetup implements Runnable
{

    JupiterActivity mActivity;

    GLSurfaceViewSetup(JupiterActivity aActivity)
    {
        this.mActivity = aActivity;
    }

    public void run()
    {
        this.mActivity.GetVideoView().setVisibility(View.INVISIBLE);
        // Alpha 0 makes the GL view background fully transparent.
        this.mActivity.GetGLView().setBackgroundColor(Color.argb(0, 0, 0, 0));
        this.mActivity.GetGLView().onResume();
    }

}
