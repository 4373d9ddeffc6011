/*
 * Receives the outcome of a Facebook invite dialog and reports one boolean to the engine through
 * JupiterActivity.EngineFacebookGotInviteFriendsResponse. Only a completion carrying a non-empty
 * result bundle counts as success; an SDK error, a dialog error or a cancel all report false.
 */
package com.solderel;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

class SendInviteDialogListener implements Facebook.DialogListener 
{
    private static final String TAG = "libjupiter-java-facebook";
    public void onComplete(Bundle values) 
    {
        Log.v(TAG, "SendInviteDialogListener.onComplete");
        Log.v(TAG, values.toString());
        // An empty bundle is reported as false even though the dialog completed, so the engine
        // sees it the same as a cancel.
        if(!values.isEmpty())
        {
            JupiterActivity.EngineFacebookGotInviteFriendsResponse(true);
        }
        else
        {
            JupiterActivity.EngineFacebookGotInviteFriendsResponse(false);
        }
    }

    public void onFacebookError(FacebookError e) 
    {        
        Log.v(TAG, "SendInviteDialogListener.onFacebookError : " +  e.getErrorType());
        e.printStackTrace();
        JupiterActivity.EngineFacebookGotInviteFriendsResponse(false);        
    }

    public void onError(DialogError e) 
    {
        Log.v(TAG, "SendInviteDialogListener.onError");
        e.printStackTrace();
        JupiterActivity.EngineFacebookGotInviteFriendsResponse(false);
        
    }

    public void onCancel() {
        Log.v(TAG, "SendInviteDialogListener.onCancel");
        JupiterActivity.EngineFacebookGotInviteFriendsResponse(false);
    }
}
