/*
 * Extracts a profile picture URL from a JSON response and reports it to the engine keyed by
 * mUserId. The field must be set before the request completes, because every callback, success or
 * failure, passes it to the engine. The response is parsed as a JSON array, and the "pic_square"
 * string of its first object is taken as the URL. A parse failure and any of the four exception
 * callbacks all report an error for the same user id.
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
import org.json.JSONObject;

//----------------------------------------------------------------------------------
class ProfilePicUrlResponseListener implements AsyncFacebookRunner.RequestListener
{
	//------------------------------------------------------------------------------
	final private static String		TAG			= "libjupiter-java-facebook";
	
	//------------------------------------------------------------------------------
    String 												mUserId;
    
	//------------------------------------------------------------------------------
    @Override
    public void onComplete(String response, Object state)
    {
    	Log.d(TAG, "ProfilePicUrlResponse: " + response);
        try
        {
            // take the picture URL from the first entry
        	JSONArray data = new JSONArray(response);
            // An empty array makes getJSONObject(0) throw JSONException, so it goes to the error
            // path; entries after the first are ignored.
            JSONObject jsonObject = data.getJSONObject(0);
            // A first object without "pic_square" also throws JSONException and is reported as an
            // error.
            String profilePicUrl = jsonObject.getString("pic_square");
            // The URL is logged before it is handed to the engine.
            Log.d(TAG, "ProfilePicUrlResponse: URL extracted: " + profilePicUrl);
    		// Send Response to Engine:
    		JupiterActivity.EngineFacebookGotProfilePicUrlResponse(mUserId, profilePicUrl);
        }
        catch (JSONException e)
        {
        	Log.e( TAG, "Couldn't Parse ProfilePicUrlResponse Info: " + e.getMessage() );
        	e.printStackTrace();
    		// Parse failures reach the engine as the same error call used for transport failures.
    		JupiterActivity.EngineFacebookGotProfilePicUrlError(mUserId);
        }
    }

	//------------------------------------------------------------------------------
    @Override
    public void onIOException(IOException e, Object state)
    {
    	Log.e( TAG, "ProfilePicUrlResponse Error: " + e.getMessage() );
    	e.printStackTrace();
		// The user id lets the engine match the failure to the picture it requested.
		JupiterActivity.EngineFacebookGotProfilePicUrlError(mUserId);
    }

	//------------------------------------------------------------------------------
    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state)
    {
    	Log.e( TAG, "ProfilePicUrlResponse Error: " + e.getMessage() );
    	e.printStackTrace();
		// A missing resource is reported like any other failure for this user.
		JupiterActivity.EngineFacebookGotProfilePicUrlError(mUserId);
    }

	//------------------------------------------------------------------------------
    @Override
    public void onMalformedURLException(MalformedURLException e, Object state)
    {
    	Log.e( TAG, "ProfilePicUrlResponse Error: " + e.getMessage() );
    	e.printStackTrace();
		// A bad request URL ends in the same per-user error call.
		JupiterActivity.EngineFacebookGotProfilePicUrlError(mUserId);
    }

	//------------------------------------------------------------------------------
    @Override
    public void onFacebookError(FacebookError e, Object state)
    {
    	Log.e( TAG, "ProfilePicUrlResponse Error: " + e.getMessage() );
    	e.printStackTrace();
		// API errors are reported the same way, keyed by mUserId.
		JupiterActivity.EngineFacebookGotProfilePicUrlError(mUserId);
    }
}
