/*
 * A GLSurfaceView subclass adding nothing beyond a context-only constructor.
 */
package com.solderel;

import android.content.Context;
import android.opengl.GLSurfaceView;

class SuperView extends GLSurfaceView{
    public SuperView(Context context) {
        super(context);        
    }
}
