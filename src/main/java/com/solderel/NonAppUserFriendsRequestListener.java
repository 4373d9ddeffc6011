/*
 * Forwards the response of a non-app-user friends request to the engine as a raw string, without
 * parsing it here. A null response and each of the four exception callbacks all end in the same
 * error call. Every callback therefore makes exactly one engine call, either the response or the
 * error. The state argument is never used.
 */
package com.solderel;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

//----------------------------------------------------------------------------------
class NonAppUserFriendsRequestListener implements AsyncFacebookRunner.RequestListener
{
	//------------------------------------------------------------------------------
	final private static String		TAG			= "libjupiter-java-facebook";
    
	//------------------------------------------------------------------------------
    @Override
    public void onComplete(String response, Object state)
    {
    	// Logged before the null check, so a null response appears in the log as "null".
    	Log.d(TAG, "NonAppUserFriendsResponse: " + response);
        
      	// Check for Empty Response.
    	if (response != null)
    	{
    		// Send Response to Engine:
    		JupiterActivity.EngineFacebookGotNonAppUserFriendsResponse(response);
    	}
    	else
    	{
    		// Reached only for a null response; an empty string is not caught and is sent through
    		// the response path.
    		JupiterActivity.EngineFacebookGotNonAppUserFriendsError();
    	}
    }

	//------------------------------------------------------------------------------
    @Override
    public void onIOException(IOException e, Object state)
    {
    	Log.e(TAG, "NonAppUserFriendsResponse Error: " + e.getMessage());
    	e.printStackTrace();
		// Transport failures give the engine no detail, only the error call.
		JupiterActivity.EngineFacebookGotNonAppUserFriendsError();
    }

	//------------------------------------------------------------------------------
    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state)
    {
    	Log.e(TAG, "NonAppUserFriendsResponse Error: " + e.getMessage());
    	e.printStackTrace();
		// The missing-resource case reports the same error as the others.
		JupiterActivity.EngineFacebookGotNonAppUserFriendsError();
    }

	//------------------------------------------------------------------------------
    @Override
    public void onMalformedURLException(MalformedURLException e, Object state)
    {
    	Log.e(TAG, "NonAppUserFriendsResponse Error: " + e.getMessage());
    	e.printStackTrace();
		// A bad request URL is reported the same way.
		JupiterActivity.EngineFacebookGotNonAppUserFriendsError();
    }

	//------------------------------------------------------------------------------
    @Override
    public void onFacebookError(FacebookError e, Object state)
    {
    	Log.e(TAG, "NonAppUserFriendsResponse Error: " + e.getMessage());
    	e.printStackTrace();
		// API-level errors are not told apart from network errors.
		JupiterActivity.EngineFacebookGotNonAppUserFriendsError();
    }
}
