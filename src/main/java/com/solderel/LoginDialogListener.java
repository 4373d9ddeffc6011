/*
 * Relays the outcome of the Facebook login dialog to the engine. A completed login stores the
 * access token and then reports success. Both error callbacks and the cancel callback report a
 * failed login, and the boolean is true only when the user cancelled.
 */
package com.solderel;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

//----------------------------------------------------------------------------------
class LoginDialogListener implements Facebook.DialogListener
{ 
	//------------------------------------------------------------------------------
	final private static String 	TAG 				= "libjupiter-java-facebook";
    
	//------------------------------------------------------------------------------
	public void onComplete(Bundle values) 
    {
        Log.v(TAG, "LoginDialogListener.onComplete");
        Log.v(TAG, "" + values);
        
        //Save access token
    	GalFacebook.StoreAccesToken();
    	// Called after the token is saved, so anything the engine does on login runs after
    	// storage.
    	JupiterActivity.EngineFacebookDidLogin();
    }

	//------------------------------------------------------------------------------
    public void onFacebookError(FacebookError e)
    {
    	Log.v(TAG, "LoginDialogListener.onFacebookError : " + e.getErrorType());
    	e.printStackTrace();
    	// false marks a failure rather than a user cancellation.
    	JupiterActivity.EngineFacebookDidNotLogin(false);
    }
    
	//------------------------------------------------------------------------------
    public void onError(DialogError e) 
    {
    	Log.v(TAG, "LoginDialogListener.onError : " +  e.toString() + " : " + e.getCause() + " : "  + e.getMessage());
    	e.printStackTrace();
    	// Dialog errors are reported the same way as Facebook errors.
    	JupiterActivity.EngineFacebookDidNotLogin(false);
    }
    
	//------------------------------------------------------------------------------
    public void onCancel()
    {
    	Log.v(TAG, "LoginDialogListener.onCancel");
    	// true tells the engine the user chose to cancel, as opposed to an error.
    	JupiterActivity.EngineFacebookDidNotLogin(true);
    }
}
