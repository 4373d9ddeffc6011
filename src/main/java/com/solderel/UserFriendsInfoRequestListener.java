/*
 * Receives the asynchronous answer to a friends-list request. On completion it logs the raw
 * response and parses it as a JSON array only to count its entries. It then passes both the
 * unchanged text and that count to JupiterActivity.EngineFacebookGotFriendsList. A response that
 * is not a JSON array is logged and dropped, so the engine hears nothing for it. Each failure
 * callback only logs the message and prints the stack trace, and none of them notify the engine.
 * The state argument is ignored throughout.
 */
package com.solderel;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;

//----------------------------------------------------------------------------------
class UserFriendsInfoRequestListener implements AsyncFacebookRunner.RequestListener
{
	//------------------------------------------------------------------------------
	final private static String		TAG			= "libjupiter-java-facebook";
    
	//------------------------------------------------------------------------------
    @Override
    public void onComplete(String response, Object state)
    {
    	Log.d(TAG, "UserFriendsInfoResponse: " + response);
        try
        {
            // The friends list is an array with one entry per friend.
        	JSONArray friends = new JSONArray(response);
    		// The count comes from the parse: a response of two objects in an array passes 2. The
    		// string itself is forwarded as received, not rebuilt from the parsed array.
    		JupiterActivity.EngineFacebookGotFriendsList(response, friends.length());
        }
        catch (JSONException e)
        {
        	// Reached when the text is not a JSON array, for example a JSON object.
        	// EngineFacebookGotFriendsList is then never called for this request.
        	Log.e(TAG, "Couldn't Parse UserFriendsInfoResponse Info: " + e.getMessage());
        	e.printStackTrace();
        }
    }

	//------------------------------------------------------------------------------
    @Override
    public void onIOException(IOException e, Object state)
    {
    	// Failures end here without any engine callback, so the engine must not wait on a friends
    	// list that may never come.
    	Log.e(TAG, "UserFriendsInfoResponse Error: " + e.getMessage());
    	e.printStackTrace();
    }

	//------------------------------------------------------------------------------
    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state)
    {
    	Log.e(TAG, "UserFriendsInfoResponse Error: " + e.getMessage());
    	e.printStackTrace();
    }

	//------------------------------------------------------------------------------
    @Override
    public void onMalformedURLException(MalformedURLException e, Object state)
    {
    	Log.e(TAG, "UserFriendsInfoResponse Error: " + e.getMessage());
    	e.printStackTrace();
    }

	//------------------------------------------------------------------------------
    @Override
    public void onFacebookError(FacebookError e, Object state)
    {
    	Log.e(TAG, "UserFriendsInfoResponse Error: " + e.getMessage());
    	e.printStackTrace();
    }
}
