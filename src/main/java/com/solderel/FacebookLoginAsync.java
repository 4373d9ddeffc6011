/*
 * Runnable that, when run, calls Login on the GalFacebook passed to its constructor.
 */
package com.solderel;

class FacebookLoginAsync implements Runnable
{
    private GalFacebook mFacebook = null;
    
    public FacebookLoginAsync(GalFacebook aFacebook)
    {
        this.mFacebook = aFacebook;
    }
    
    public void run()
    {
        this.mFacebook.Login();
    }
}
