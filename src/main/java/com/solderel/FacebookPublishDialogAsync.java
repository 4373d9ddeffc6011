/*
 * Runnable that, when run, calls PublishWithDialog on the given GalFacebook with the Bundle
 * captured at construction; a null Bundle opens the dialog without parameters.
 */
package com.solderel;

import android.os.Bundle;

class FacebookPublishDialogAsync implements Runnable
{
    private GalFacebook mFacebook = null;
    private Bundle mParameters;
    
    public FacebookPublishDialogAsync(GalFacebook aFacebook, Bundle aParameters)
    {
        this.mFacebook = aFacebook;
        this.mParameters = aParameters;
    }
    
    public void run()
    {
        this.mFacebook.PublishWithDialog(this.mParameters);
    }
}
