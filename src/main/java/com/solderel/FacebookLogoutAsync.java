/*
 * Runnable that, when run, calls Logout on the GalFacebook passed to its constructor.
 */
package com.solderel;

class FacebookLogoutAsync implements Runnable
{
    private GalFacebook mFacebook = null;
    
    public FacebookLogoutAsync(GalFacebook aFacebook)
    {
        this.mFacebook = aFacebook;
    }
    
    public void run()
    {
        this.mFacebook.Logout();
    }
}
