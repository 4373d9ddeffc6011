/*
 * Receives the result of the first-name FQL request started by
 * GalFacebook.RequestFirstNameForUserId and turns it into an engine callback on JupiterActivity.
 * On success it parses the response as a JSON array, takes the first row's first_name and passes
 * it with mUserId to EngineFacebookGotFirstNameResponse. A JSON parse failure and each Facebook or
 * transport error callback instead log the problem and call EngineFacebookGotFirstNameError with
 * the same mUserId, so the engine can match either answer to the user it asked about.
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

class FirstNameResponseListener implements AsyncFacebookRunner.RequestListener
{
    private static final String TAG = "libjupiter-java-facebook";

    /**
     * User id this listener reports back with; the requester sets it after construction, so it
     * stays null if never assigned.
     */
    String mUserId;

    /* (non-Javadoc)
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onComplete(java.lang.String, java.lang.Object)
     */
    @Override
    public void onComplete(String response, Object state)
    {
        Log.d(TAG, "FirstNameResponse: " + response);

        String strFirstName = "";
        try
        {
            // Example: a response of [{"first_name":"Ann"}] yields Ann; an empty array [] makes
            // getJSONObject(0) throw JSONException and takes the error path, as does a row without
            // first_name.
            JSONArray array = new JSONArray(response);
            JSONObject singleUser = array.getJSONObject(0);

            strFirstName = singleUser.getString("first_name");
            Log.d(TAG, "FirstNameResponse: first name extracted: " + strFirstName);
            
            JupiterActivity.EngineFacebookGotFirstNameResponse(mUserId, strFirstName);
        }
        catch (JSONException e)
        {
            Log.e(TAG, "Couldn't Parse FirstNameResponse Info: " + e.getMessage());
            e.printStackTrace();
            
            JupiterActivity.EngineFacebookGotFirstNameError(mUserId);
        }
    }

    /* (non-Javadoc)
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onFacebookError(com.facebook.android.FacebookError, java.lang.Object)
     */
    @Override
    public void onFacebookError(FacebookError e, Object state)
    {
        // Facebook-level failures use the same error callback as parse failures, so the engine
        // cannot tell the causes apart.
        Log.e(TAG, "FirstNameResponse Error: " + e.getMessage());
        e.printStackTrace();
        
        JupiterActivity.EngineFacebookGotFirstNameError(mUserId);
    }

    /* (non-Javadoc)
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onFileNotFoundException(java.io.FileNotFoundException, java.lang.Object)
     */
    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state)
    {
        Log.e(TAG, "FirstNameResponse Error: " + e.getMessage());
        e.printStackTrace();
        
        JupiterActivity.EngineFacebookGotFirstNameError(mUserId);

    }

    /* (non-Javadoc)
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onIOException(java.io.IOException, java.lang.Object)
     */
    @Override
    public void onIOException(IOException e, Object state)
    {
        Log.e(TAG, "FirstNameResponse Error: " + e.getMessage());
        e.printStackTrace();
        
        JupiterActivity.EngineFacebookGotFirstNameError(mUserId);

    }

    /* (non-Javadoc)
     * @see com.facebook.android.AsyncFacebookRunner.RequestListener#onMalformedURLException(java.net.MalformedURLException, java.lang.Object)
     */
    @Override
    public void onMalformedURLException(MalformedURLException e, Object state)
    {
        Log.e(TAG, "FirstNameResponse Error: " + e.getMessage());
        e.printStackTrace();
        
        JupiterActivity.EngineFacebookGotFirstNameError(mUserId);

    }

}
