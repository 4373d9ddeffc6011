/*
 * Handles the result of an asynchronous Facebook logout request. On completion it stores the
 * access token state and then tells the engine the user has logged out. Each of the four failure
 * callbacks logs the exception and reports a dialog failure labelled "Logout". The engine
 * therefore gets the same failure signal whatever the error type. The state argument is ignored in
 * all five callbacks.
 */
package com.solderel;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

//----------------------------------------------------------------------------------
class LogoutRequestListener implements AsyncFacebookRunner.RequestListener
{
	//------------------------------------------------------------------------------
	final private static String		TAG			= "libjupiter-java-facebook";
    
	//------------------------------------------------------------------------------
    @Override
    public void onComplete(String response, Object state)
    {
    	// called when a logout request completes -- at this point the user has logged out
        Log.v(TAG, "LogoutRequestListener.onComplete : " + response);
        // The cleared token is stored too, so the next login check does not restore the old one.
        GalFacebook.StoreAccesToken();
        // Sent only after the token state is stored.
        JupiterActivity.EngineFacebookDidLogout();
   }

	//------------------------------------------------------------------------------
    @Override
    public void onIOException(IOException e, Object state)
    {
    	Log.e( TAG, e.getMessage() );
    	e.printStackTrace();
    	// The "Logout" label identifies the failed operation; all four failure handlers pass the
    	// same string.
    	JupiterActivity.EngineFacebookDialogDidFailWithError("Logout");
    }

	//------------------------------------------------------------------------------
    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state)
    {
    	Log.e( TAG, e.getMessage() );
    	e.printStackTrace();
    	// A missing resource is treated like any other logout failure.
    	JupiterActivity.EngineFacebookDialogDidFailWithError("Logout");
    }

	//------------------------------------------------------------------------------
    @Override
    public void onMalformedURLException(MalformedURLException e, Object state)
    {
    	Log.e( TAG, e.getMessage() );
    	e.printStackTrace();
    	// A malformed request URL also ends in the same failure call.
    	JupiterActivity.EngineFacebookDialogDidFailWithError("Logout");
    }

	//------------------------------------------------------------------------------
    @Override
    public void onFacebookError(FacebookError e, Object state)
    {
    	Log.e( TAG, e.getMessage() );
    	e.printStackTrace();
    	// An error reported by the Facebook API is handled the same as transport errors.
    	JupiterActivity.EngineFacebookDialogDidFailWithError("Logout");
    }
}
