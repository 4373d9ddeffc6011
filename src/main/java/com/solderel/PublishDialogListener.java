/*
 * Reports the outcome of the Facebook publish dialog to the engine. A completed dialog counts as
 * posted only when the returned bundle has at least one entry. An empty bundle counts as not
 * completed. Errors and cancellation also report not completed, and the boolean is true only for a
 * user cancellation.
 */
package com.solderel;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

//----------------------------------------------------------------------------------
class PublishDialogListener implements Facebook.DialogListener
{ 
	//------------------------------------------------------------------------------
	final private static String 	TAG 				= "libjupiter-java-facebook";
    
	//------------------------------------------------------------------------------
	public void onComplete(Bundle values) 
    {
        Log.v(TAG, "PublishDialogListener.onComplete");
        
		//Check if user posted or not 
		if( !values.isEmpty() ) //message posted
		{
			// Any entry in the returned bundle is taken to mean the message was posted.
			JupiterActivity.EngineFacebookDialogDidComplete();
		}
		else
		{
			// An empty bundle means the dialog closed without posting; false marks it as not a
			// cancellation.
			JupiterActivity.EngineFacebookDialogDidNotComplete(false);
		}
    }

	//------------------------------------------------------------------------------
    public void onFacebookError(FacebookError e)
    {
		Log.v(TAG, "PublishDialogListener.onFacebookError : " + e.getErrorType());
		e.printStackTrace();
		// A Facebook error is reported as a non-cancelled failure.
		JupiterActivity.EngineFacebookDialogDidNotComplete(false);
    }
    
	//------------------------------------------------------------------------------
    public void onError(DialogError e) 
    {
    	Log.v(TAG, "PublishDialogListener.onError");
    	e.printStackTrace();
    	// Dialog errors take the same path as Facebook errors.
    	JupiterActivity.EngineFacebookDialogDidNotComplete(false);
    }
    
	//------------------------------------------------------------------------------
    public void onCancel()
    {
    	Log.v(TAG, "PublishDialogListener.onCancel");
    	// true separates a user cancellation from the error cases.
    	JupiterActivity.EngineFacebookDialogDidNotComplete(true);
    }
}
