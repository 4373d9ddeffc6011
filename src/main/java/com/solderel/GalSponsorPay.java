/*
 * Links the app to the SponsorPay SDK with the activity's app ID and security token. The
 * constructor builds or reloads a stored user ID. Init registers the app on the UI thread,
 * DisplayOfferWall opens the offer wall for that user, and RequestNewCoins asks the currency
 * server, with results going to a CurrencyServerListener.
 */
package com.solderel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;

public class GalSponsorPay {

  private static final String TAG = "libjupiter-java-SponsorPay";  
  
  /**
   * Static, so the activity from the most recently built instance is used everywhere.
   */
  private static JupiterActivity mActivity;
  public boolean mIsDisplayingOfferWall = false;
  
  private static String mUserId = null;
  private static String mAppID = null;
  private static String mSecurityToken = null;
  
  GalSponsorPay(JupiterActivity aActivity)
  {
    mActivity = aActivity;
    mAppID = mActivity.getSponsorPayAppID();
    mSecurityToken = mActivity.getSponsorPaySecurityToken();
    mUserId = FetchUserID();
  }
  
  String FetchUserID()
  {
    SharedPreferences prefs = mActivity.getPreferences(Context.MODE_PRIVATE);
    String userID = prefs.getString("sponsor_pay_user_id",null);
    // No user ID on the system... create one!
    if(userID == null)
    {
      // A new ID is the preference name followed by the Wi-Fi MAC address. It is stored so later
      // launches reuse it.
      WifiManager wm = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
      
      // put MAC address on top of PrefName!
      userID = mActivity.getPrefName();
      userID+=wm.getConnectionInfo().getMacAddress();

      SharedPreferences.Editor editor = prefs.edit();
      
      editor.putString("sponsor_pay_user_id",userID);
      // commit() writes synchronously, so the ID is saved before the constructor returns.
      editor.commit();
    }
    
    return userID;
  }
  
  public void Init()
  {
    Log.v(TAG,"Registering To SponsorPay");
    
    mActivity.runOnUiThread(new Runnable() {
      public void run()
      {
        SponsorPayAdvertiser.register(mActivity.getApplicationContext(), mAppID);  
      }
    });
  }
  
  public void DisplayOfferWall()
  {
    mIsDisplayingOfferWall = true;
    
    final Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(mActivity.getApplicationContext(),mUserId,true,mAppID);
    
    // The result comes back to the activity under request code 255.
    mActivity.startActivityForResult(offerWallIntent, 255); 
  }
  
  public void RequestNewCoins()
  {
    SponsorPayPublisher.requestNewCoins(mActivity.getApplicationContext(), 
        mUserId, new CurrencyServerListener(), null, mSecurityToken,mAppID);  
  }
}
