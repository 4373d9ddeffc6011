/*
 * Wraps the Facebook Android SDK for the engine: session login and logout, feed and app-request
 * dialogs, FQL and Graph requests, achievements and profile links. The SDK object and the activity
 * live in static fields shared by every instance and by the static token helpers, so the most
 * recently constructed instance decides which app and activity all of them use. Publish, the
 * achievement writes and GetAppAccessToken block on the network and return or log the result,
 * while the Request* methods hand results to listener objects through AsyncFacebookRunner. Login
 * and IsLoggedIn first reload the token that StoreAccesToken saved in the activity's preferences.
 */
package com.solderel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class GalFacebook
{

	private static final String TAG = "libjupiter-java-facebook";
    /**
     * Static so that RestoreAccesToken and StoreAccesToken can reach it; it stays null until an
     * instance is built with a non-null app id, and only AuthorizeCallback checks it for null, so
     * every other method needs one to exist.
     */
    private static Facebook mFacebook = null;
    /**
     * Static and overwritten by each constructor call; it hosts the dialogs and owns the
     * preferences the token is saved in.
     */
    private static JupiterActivity mActivity = null;
    /**
     * Permission names requested when Login has to authorize.
     */
    private String[] mPermissions = null;
    /**
     * Sent as app_id in the invite dialog parameters; null when no app id was given.
     */
    private String mAppId = null;
    
    @SuppressWarnings("unused")
	String FILENAME = "AndroidSSO_data";
    
    GalFacebook(JupiterActivity aActivity, String[] aPermissions, String aAppId)
    {
        mActivity = aActivity;
        mPermissions = aPermissions;
        
        // Without an app id the static SDK object is left untouched, so it keeps whatever an
        // earlier instance set, or null.
        if (aAppId != null)
        {
            Log.v(TAG, "Creating facebook instance with appid : " + aAppId);
            mAppId = aAppId;
            mFacebook = new Facebook(aAppId);
        }
        else
        {
            Log.w(TAG, "Facebook instance cannot be created. No app id specified.");
        }
        
        
    }

    /**
     * Forwards the activity result of the authorize flow to the SDK; does nothing when no SDK
     * object exists.
     */
    public void AuthorizeCallback(int aRequestCode, int aResultCode, Intent aData)
    {
        if (mFacebook != null)
        {
            mFacebook.authorizeCallback(aRequestCode, aResultCode, aData);
        }
    }

    public void Login()
    {
        Log.v(TAG, "GalFacebook.Login");
        
        // Reloads the saved token first, so a session stored by an earlier run counts as valid and
        // the authorize dialog is skipped.
        RestoreAccesToken();

        if (!mFacebook.isSessionValid())
        {
            // The outcome arrives later through LoginDialogListener; only the already-valid case
            // calls EngineFacebookDidLogin directly.
            mFacebook.authorize(mActivity, mPermissions, new LoginDialogListener());
        }
        else
        {
            JupiterActivity.EngineFacebookDidLogin();
        }
    }

    public void Logout()
    {
        Log.v(TAG, "GalFacebook.Logout");
        
        // The logout runs through AsyncFacebookRunner, and its result goes to
        // LogoutRequestListener rather than back to the caller.
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
        asyncRunner.logout(mActivity.getApplicationContext(), new LogoutRequestListener());
    }

    public boolean IsLoggedIn()
    {
        // Restoring first makes the answer reflect the token stored in preferences, when one
        // exists.
        RestoreAccesToken();

        Log.v(TAG, "GalFacebook.IsLoggedIn" + mFacebook.isSessionValid());
        return mFacebook.isSessionValid();
    }

    /**
     * Posts to the user's feed synchronously and returns true only when the reply parses as JSON
     * with a non-null id.
     */
    public boolean Publish(String aName, String aUrl, String aCaption, String aDescription, String aImageUrl)
    {
        Log.v(TAG, "GalFacebook.Publish");

        boolean bSuccess = false;

        Bundle b = new Bundle();
        b.putString("picture", aImageUrl);
        b.putString("caption", aCaption);
        b.putString("description", aDescription);
        b.putString("name", aName);
        b.putString("link", aUrl);

        try
        {
            // Any other exception, including network and JSON parse failures, falls to the outer
            // catch and leaves the result false.
            String strRet = mFacebook.request("/me/feed", b, "POST");

            try
            {
                if (Util.parseJson(strRet).isNull("id")) // This is an error
                {
                    // Means something went wrong
                    Log.e(TAG, "GalFacebook.Publish Error: " + strRet);

                }
                else
                {
                    // Success
                    Log.i(TAG, "GalFacebook.Publish Image link submitted.");
                    bSuccess = true;
                }
            }
            catch (FacebookError e)
            {
                Log.e(TAG, "GalFacebook.Publish Error: " + e.getMessage());
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "GalFacebook.Publish Error: " + e.getMessage());
        }

        return bSuccess;
    }

    public void PublishWithDialog(Bundle aParameters)
    {
        Log.v(TAG, "GalFacebook.PublishWithDialog");

        try
        {
            Log.v(TAG, "CALL DIALOG");
            // A null bundle selects the SDK overload without parameters; either way the result
            // goes to PublishDialogListener, and exceptions are only logged.
            if (aParameters == null)
                mFacebook.dialog(mActivity, "feed", new PublishDialogListener());
            else
                mFacebook.dialog(mActivity, "feed", aParameters, new PublishDialogListener());
        }
        catch (Exception e)
        {
            Log.e(TAG, "GalFacebook.PublishWithDialog Error: " + e.getMessage());
        }
    }

    /**
     * Same pattern as PublishWithDialog, but it opens the apprequests dialog, still reporting
     * through PublishDialogListener.
     */
    public void FriendsAppRequest(Bundle aParameters)
    {
        Log.v(TAG, "GalFacebook.FriendsAppRequest");

        try
        {
            Log.v(TAG, "CALL DIALOG");
            if (aParameters == null)
                mFacebook.dialog(mActivity, "apprequests", new PublishDialogListener());
            else
                mFacebook.dialog(mActivity, "apprequests", aParameters, new PublishDialogListener());
        }
        catch (Exception e)
        {
            Log.e(TAG, "GalFacebook.FriendsAppRequest Error: " + e.getMessage());
        }
    }

    public void RequestUsername()
    {
        Log.v(TAG, "GalFacebook.RequestUsername");
        
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
        // Asynchronous Graph request for me; the result goes to UserNameRequestListener.
        asyncRunner.request("me", new UserNameRequestListener());
    
    }

    public void RequestUserInfos()
    {
        Log.v(TAG, "Request User Infos");

        Bundle params = new Bundle();
        String query = "SELECT name, first_name, uid, pic_square FROM user WHERE uid = me()";

        // With a null graph path, the method and query parameters make the runner issue an
        // fql.query REST call instead of a Graph request.
        params.putString("method", "fql.query");
        params.putString("query", query);
        
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
        asyncRunner.request(null, params, new UserInfoRequestListener());
    }

    public void RequestFriendsList()
    {
        Log.v(TAG, "Request friends list");

        Bundle params = new Bundle();
        // Limits the result to friends who also use the app, sorted by name; rows carry name,
        // first_name, uid and pic_square.
        String query = "select name, first_name, uid, pic_square from user where uid in (select uid2 from friend where uid1=me()) AND is_app_user order by name";
        
        params.putString("method", "fql.query");
        params.putString("query", query);

        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
        asyncRunner.request(null, params, new UserFriendsInfoRequestListener());
    }
    
    public void RequestNonAppUserFriends()
    {
        Log.v(TAG, "Request friends list");

        Bundle params = new Bundle();
        // Complement of RequestFriendsList: friends with is_app_user=0, returning uid, first_name
        // and pic_square.
        String query = "SELECT uid, first_name, pic_square FROM user WHERE is_app_user=0 AND uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) order by name";
        
        params.putString("method", "fql.query");
        params.putString("query", query);

        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
        asyncRunner.request(null, params, new NonAppUserFriendsRequestListener());
    }


    public void RequestProfilePictureUrlForUserId(String aUserId)
    {
        Log.v(TAG, "Request Profile Picture URL For UserId : " + aUserId);

        Bundle params = new Bundle();
        // The id is inserted as is and unquoted, so callers pass a bare numeric uid.
        String query = "SELECT pic_square FROM user WHERE uid = " + aUserId;

        params.putString("method", "fql.query");
        params.putString("query", query);

        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
        ProfilePicUrlResponseListener tListener = new ProfilePicUrlResponseListener();
        // The id is stored on the listener so that its callbacks can report which user the answer
        // belongs to.
        tListener.mUserId = aUserId;
        
        asyncRunner.request(null, params, tListener);
    }


    public void RequestFirstNameForUserId(String aUserId)
    {
        Log.v(TAG, "Request First Name For UserId : " + aUserId);
        
        Bundle params = new Bundle();
        String query = "SELECT first_name FROM user WHERE uid = " + aUserId;

        params.putString("method", "fql.query");
        params.putString("query", query);

        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
        FirstNameResponseListener tListener = new FirstNameResponseListener();
        // Same tagging as the profile-picture request; FirstNameResponseListener passes mUserId to
        // each engine callback.
        tListener.mUserId = aUserId;
        
        asyncRunner.request(null,  params, tListener);
    }


    public void SendInviteFriendsDialogRequest(String aTitle, String aMessage, String aFriendList)
    {
        Bundle parameters = new Bundle();
        // frictionless=1 and the to list go into the apprequests dialog together with the title,
        // the message and this app's id.
        parameters.putString("frictionless", "1");
        parameters.putString("title", aTitle);
        parameters.putString("app_id", mAppId);
        parameters.putString("message", aMessage);
        parameters.putString("to", aFriendList);
        
        final Bundle finalParams = parameters;
        
        // The dialog is opened on the UI thread, so this method can be called from other threads.
        mActivity.runOnUiThread(new Runnable()
        { 
            public void run() { 
            	 mFacebook.dialog(mActivity, "apprequests", finalParams, new SendInviteDialogListener());
            }
       });
       
    }
    
    /**
     * Returns the SDK's current token; this value and GetAccessExpires are what StoreAccesToken
     * persists.
     */
    public String GetUserAccessToken()
    {
        return mFacebook.getAccessToken();
    }
    
    public long GetAccessExpires()
    {
        return mFacebook.getAccessExpires();
    }

    public void RequestAchievements(String aUserId)
    {
        AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFacebook);
        // Graph path /<user id>/achievements, answered asynchronously through
        // AchievementsRequestListener.
        asyncRunner.request("/" + aUserId + "/achievements", new AchievementsRequestListener());
    }

    /**
     * Posts the achievement URL for the user with an app token that GetAppAccessToken fetches
     * synchronously, so this blocks for two network calls; outcomes are only logged.
     */
    public void UnlockAchievement(String aAchievementURL, String aUserId)
    {
        Log.v(TAG, "AchFinal: " + aAchievementURL);
 
        Bundle b = new Bundle();
        b.putString("achievement", aAchievementURL);

        // Achievement writes are made with the app access token.
        b.putString("access_token", GetAppAccessToken());

        try
        {
            String strRet = mFacebook.request("/" + aUserId + "/achievements", b, "POST");
            try        
            {
                if (Util.parseJson(strRet).isNull("id")) // This is an error
                {
                    // Means something went wrong
                    Log.e(TAG, "GalFacebook.UnlockAchievement Error: " + strRet);

                }
                else
                {
                    // Success
                    Log.i(TAG, "GalFacebook.UnlockAchievement submitted.");
                }
            }
            catch (FacebookError e)
            {
                Log.e(TAG, "GalFacebook.UnlockAchievement Error: " + e.getMessage());
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                Log.e(TAG, "GalFacebook.UnlockAchievement Error: " + e.getMessage());
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "GalFacebook.UnlockAchievement: " + e.getMessage());
            e.printStackTrace();
        }
        catch (MalformedURLException e)
        {
            Log.e(TAG, "GalFacebook.UnlockAchievement: " + e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Log.e(TAG, "GalFacebook.UnlockAchievement: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void ResetAchievement(String aAchievementURL, String aUserId)
    {
        Log.v(TAG, "AchFinal: " + aAchievementURL);
        
        Bundle b = new Bundle();
        b.putString("achievement", aAchievementURL);
        b.putString("access_token", GetAppAccessToken());

        try
        {
            // Same request as UnlockAchievement but sent with DELETE; outcomes are only logged.
            String strRet = mFacebook.request("/" + aUserId + "/achievements", b, "DELETE");
            try
            {
                if (Util.parseJson(strRet).isNull("id")) // This is an error
                {
                    // Means something went wrong
                    Log.e(TAG, "GalFacebook.ResetAchievement Error: " + strRet);
                }
                else
                {
                    // Success
                    Log.i(TAG, "GalFacebook.ResetAchievement submitted.");
                }
            }
            catch (FacebookError e)
            {
                Log.e(TAG, "GalFacebook.ResetAchievement Error: " + e.getMessage());
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                Log.e(TAG, "GalFacebook.ResetAchievement Error: " + e.getMessage());
                e.printStackTrace();
            }
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "GalFacebook.ResetAchievement: " + e.getMessage());
            e.printStackTrace();
        }
        catch (MalformedURLException e)
        {
            Log.e(TAG, "GalFacebook.ResetAchievement: " + e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Log.e(TAG, "GalFacebook.ResetAchievement: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Fetches an app token synchronously with the client_credentials grant and returns the text
     * after the first =, or an empty string when the request throws.
     */
    public String GetAppAccessToken()
    {
        Log.v(TAG, "Request App Access Token");

        Bundle b = new Bundle();
        b.putString("client_id", "YOUR_FACEBOOK_APP_ID");
        b.putString("client_secret", "YOUR_FACEBOOK_APP_SECRET");
        b.putString("grant_type", "client_credentials");

        String strAxsTok = "";

        try
        {
            String strRet = mFacebook.request("oauth/access_token", b, "GET");
            
            // Example: a reply of access_token=XYZ gives XYZ; a reply without = has indexOf -1, so
            // start 0 returns the whole reply.
            strAxsTok = strRet.substring(strRet.indexOf("=")+1, strRet.length());
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "GalFacebook.GetAppAccessToken: " + e.getMessage());
            e.printStackTrace();
        }
        catch (MalformedURLException e)
        {
            Log.e(TAG, "GalFacebook.GetAppAccessToken: " + e.getMessage());
            e.printStackTrace();
        }
        catch (IOException e)
        {
            Log.e(TAG, "GalFacebook.GetAppAccessToken: " + e.getMessage());
            e.printStackTrace();
        }

        return strAxsTok;
    }

    /**
     * Copies the token and expiry saved by StoreAccesToken from the activity's private preferences
     * into the SDK object.
     */
    static void RestoreAccesToken()
    {
        Log.v(TAG, "GalFacebook.RestoreAccesToken");
        
        SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
        String accessToken = prefs.getString("access_token", null);
        long expires = prefs.getLong("access_expires", 0);
        // Missing values are skipped rather than cleared: a null token or a zero expiry leaves
        // whatever the SDK already holds.
        if (accessToken != null)
        {
            mFacebook.setAccessToken(accessToken);
        }
        if (expires != 0)
        {
            mFacebook.setAccessExpires(expires);
        }
    }
    
    void ExtendAccessTokenIfNeeded(Context aContext)
    {
        Log.v(TAG, "GalFacebook.ExtendAccessTokenIfNeeded");
        // With a null listener, the outcome of any extension is not reported here.
        mFacebook.extendAccessTokenIfNeeded(aContext, null);
    }

    /**
     * Writes the SDK's current token and expiry under the keys RestoreAccesToken reads; commit
     * writes them synchronously.
     */
    static void StoreAccesToken()
    {
        Log.v(TAG, "GalFacebook.StoreAccesToken");
        
        SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("access_token", mFacebook.getAccessToken());
        editor.putLong("access_expires", mFacebook.getAccessExpires());
        editor.commit();
    }

    public void OpenFacebookProfile(String aProfileName, String aProfileId)
    {
        Log.v(TAG, "GalFacebook.OpenFacebookProfile");
      
        try
        {
            mActivity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            String fbUrl = "fb://profile/" + aProfileId;

            Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUrl));

            mActivity.startActivity(fbIntent);
        }
        catch (Exception e)
        {
            // The fallback builds the web address from the profile name, not the id.
            String browserUrl = "https://www.facebook.com/" + aProfileName;
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
            mActivity.startActivity(browserIntent);
        }
    }
}
