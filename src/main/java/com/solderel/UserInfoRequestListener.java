/*
 * Forwards the answer to a user-info request to JupiterActivity.EngineFacebookGotUserInfos, after
 * logging it at debug level. Unlike the friends-list listener, it does no parsing, so any response
 * text, even malformed, reaches the engine. The four failure callbacks only log the message and
 * print the stack trace, so the engine gets no callback when the request fails. The state argument
 * is unused.
 */
package com.solderel;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

//----------------------------------------------------------------------------------
class UserInfoRequestListener implements AsyncFacebookRunner.RequestListener
{
	//------------------------------------------------------------------------------
	final private static String		TAG			= "libjupiter-java-facebook";
    
	//------------------------------------------------------------------------------
    @Override
    public void onComplete(String response, Object state)
    {
    	Log.d(TAG, "UserInfoResponse: " + response);
    	// There is no validation here: an empty or non-JSON response is passed through as is and
    	// left to the receiver to handle.
    	JupiterActivity.EngineFacebookGotUserInfos(response);
    }

	//------------------------------------------------------------------------------
    @Override
    public void onIOException(IOException e, Object state)
    {
    	Log.e(TAG, "UserInfoResponse Error: " + e.getMessage());
    	e.printStackTrace();
    }

	//------------------------------------------------------------------------------
    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state)
    {
    	Log.e(TAG, "UserInfoResponse Error: " + e.getMessage());
    	e.printStackTrace();
    }

	//------------------------------------------------------------------------------
    @Override
    public void onMalformedURLException(MalformedURLException e, Object state)
    {
    	Log.e(TAG, "UserInfoResponse Error: " + e.getMessage());
    	e.printStackTrace();
    }

	//------------------------------------------------------------------------------
    @Override
    public void onFacebookError(FacebookError e, Object state)
    {
    	Log.e(TAG, "UserInfoResponse Error: " + e.getMessage());
    	e.printStackTrace();
    }
}
