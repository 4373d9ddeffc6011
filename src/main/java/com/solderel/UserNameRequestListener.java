/*
 * Handles the asynchronous reply to a Facebook Graph request and passes the returned "name" field
 * to the engine via JupiterActivity.EngineFacebookSetUsername. A reply that fails to parse, or
 * that the SDK reports as an error, is logged as a warning and the engine is not notified.
 * Transport-level failures arriving through the other callbacks are logged with stack traces and
 * likewise produce no engine call, so the username simply stays unset.
 */
package com.solderel;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

class UserNameRequestListener implements AsyncFacebookRunner.RequestListener
{
    private static final String TAG = "libjupiter-java-facebook";
    
    @Override
    public void onComplete(String response, Object state) 
    {
        JSONObject json;
        try 
        {
            json = Util.parseJson(response);
            // A reply without a "name" key makes getString throw JSONException, so the username is
            // not set and only a warning is logged.
            final String name = json.getString("name");            
            JupiterActivity.EngineFacebookSetUsername(name);
        } 
        catch (JSONException e) 
        {
            Log.w(TAG,"JSON Error in response");
        } 
        catch (FacebookError e) 
        {
            Log.w(TAG,"Facebook Error: " + e.getMessage());
        }
    }

    @Override
    public void onFacebookError(FacebookError e, Object state) 
    {
        Log.e(TAG, e.getMessage());
        e.printStackTrace();        
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, Object state) 
    {
        Log.e(TAG, e.getMessage());
        e.printStackTrace();        
    }

    @Override
    public void onIOException(IOException e, Object state) 
    {   
        Log.e(TAG, e.getMessage());
        e.printStackTrace();        
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object state) 
    {
        Log.e(TAG, e.getMessage());
        e.printStackTrace();
    }
}
