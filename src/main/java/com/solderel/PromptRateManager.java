/*
 * Decides, from a private SharedPreferences file, when to ask the user to rate the app, and shows
 * the rating dialog. Init must run before any other method, because every method reads
 * mPreferences and several use mContext. Launch and level counters grow only while the remind flag
 * is true. CanRemindRate compares the counter chosen by the remind mode with its threshold. The
 * dialog's three buttons call YesAction, LaterAction or NoAction. Each of these zeroes both
 * counters and records the current version, and they differ only in the rated and remind flags.
 * The generic getters and setters read and write other keys in the same file.
 */
package com.solderel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptRateManager
{
	//------------------------------------------------------------------------------
	// DEFINES:
	private static final int 		MARKET_TYPE_ANDROID_MARKET		= 0; 
	/**
	 * ShowRateDialog always passes the Android market type; any unknown value also falls back to
	 * the market URI.
	 */
	private static final int 		MARKET_TYPE_AMAZON_APPSTORE		= 1; 

	//------------------------------------------------------------------------------
	// CONSTANTS:
	private static final String 	PREF_FILE_NAME					= "PromptRate";
	/**
	 * Keys in the PromptRate file; the generic accessors can reach them too if given the same
	 * strings.
	 */
	private static final String 	PREF_VAL_LAUNCH_COUNT	 		= "LaunchCount";
	private static final String		PREF_VAL_LEVELS_PLAYED_COUNT	= "LevelsPlayedCount";
	private static final String 	PREF_VAL_RATED					= "IsRated";
	private static final String 	PREF_VAL_REMIND					= "CanRemind";
	private static final String 	PREF_VAL_VERSION				= "RatedVersion";

	/**
	 * The prompt thresholds, which Init also uses as the first-run counter values.
	 */
	private static final int 		LAUNCHES_FOR_PROMPT				= 3;
	private static final int		LEVELS_FOR_PROMPT				= 5;
	
	//------------------------------------------------------------------------------
	// VARIABLES:
	private static String			mAppTitle						= null;
	private static String			mAppPackageName					= null;
	private static String			mCurrentVersion					= null;
	
	/**
	 * Must be an Activity for ShowRateDialog, which casts it to run on the UI thread.
	 */
	private static Context			mContext						= null;
	private static SharedPreferences mPreferences					= null;
	/**
	 * While left at NULL, CanRemindRate returns the remind flag alone.
	 */
	private static RemindMode		mRemindMode						= RemindMode.RemindMode_NULL;
	
	//------------------------------------------------------------------------------
	public static void	Init(Context aContext, String aTitle, String aPackage, RemindMode aMode)
	{
		mContext 					= aContext;
		mAppTitle 					= aTitle;
		mAppPackageName				= aPackage;
		mRemindMode					= aMode;
		String aCurrentVersion = null;
		try
		{
			// The installed version name; if the lookup fails it stays null, and IsVersionRated
			// then skips the version comparison.
			aCurrentVersion = mContext.getPackageManager().getPackageInfo( mContext.getPackageName(), 0).versionName;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Log.e("tag", e.getMessage());
		}
		finally
		{
			// Assigned in finally so the field is always overwritten, with null after a failed
			// lookup.
			mCurrentVersion = aCurrentVersion;
		}
		mPreferences = mContext.getSharedPreferences( PREF_FILE_NAME, Context.MODE_PRIVATE );	

		// -1 marks a file that has never been seeded; any stored value, including 0, skips
		// seeding.
		int aPromptRateLaunchCount = mPreferences.getInt(PREF_VAL_LAUNCH_COUNT, -1);
		if( aPromptRateLaunchCount == -1 )
		{
			Log.d("libjupiter-java", "Init Rate Values!");
			SharedPreferences.Editor saveRatePrefs = mPreferences.edit();
			
			// The counters are seeded at their thresholds, so on a fresh install the first
			// CanRemindRate is already true (launches 3 >= 3, levels 5 >= 5).
			saveRatePrefs.putInt(PREF_VAL_LAUNCH_COUNT, LAUNCHES_FOR_PROMPT);
			saveRatePrefs.putInt(PREF_VAL_LEVELS_PLAYED_COUNT, LEVELS_FOR_PROMPT);
			saveRatePrefs.putBoolean(PREF_VAL_RATED, false);
			saveRatePrefs.putBoolean(PREF_VAL_REMIND, true);
			saveRatePrefs.putString(PREF_VAL_VERSION, mCurrentVersion);
			
			saveRatePrefs.commit();			
		}
		
		mPreferences.edit().commit();
	}
	
	//------------------------------------------------------------------------------
	public static void IncrementLaunchCount()
	{
		// Counting stops once Yes or No has cleared the remind flag, so the counter stays at 0
		// afterwards.
		if( mPreferences.getBoolean(PREF_VAL_REMIND, true) == true )
		{
			// Increment Launch Count:
			int aPromptRateLaunchCount = mPreferences.getInt(PREF_VAL_LAUNCH_COUNT, 0);			
			SharedPreferences.Editor saveRatePrefs = mPreferences.edit();
			// Stores the old value plus one; after LaterAction's reset, three launches give 0 to 3
			// and meet the threshold.
			saveRatePrefs.putInt(PREF_VAL_LAUNCH_COUNT, ++aPromptRateLaunchCount);			
			saveRatePrefs.commit();
		}
	}
	
	//------------------------------------------------------------------------------
	public static void IncrementLevelsPlayedCount()
	{
		if( mPreferences.getBoolean(PREF_VAL_REMIND, true) == true )
		{
			int aPromptRateLevelsPlayedCount = mPreferences.getInt(PREF_VAL_LEVELS_PLAYED_COUNT, 0);			
			SharedPreferences.Editor saveRatePrefs = mPreferences.edit();
	
			saveRatePrefs.putInt(PREF_VAL_LEVELS_PLAYED_COUNT, ++aPromptRateLevelsPlayedCount);			
			
			saveRatePrefs.commit();
		}
	}
	
	//------------------------------------------------------------------------------
	public static boolean CanRemindRate()
	{
    	// Every mode starts from the remind flag, so a cleared flag always yields false.
    	boolean aCanRemindRate = mPreferences.getBoolean(PREF_VAL_REMIND, true);
		switch(mRemindMode)
		{
			case RemindMode_APP_LAUNCHES:
			{
				int aNrOfLaunches = mPreferences.getInt(PREF_VAL_LAUNCH_COUNT, 0);
				// With remind true, 2 launches give false and 3 give true.
				aCanRemindRate = (aCanRemindRate == true && aNrOfLaunches >= LAUNCHES_FOR_PROMPT);
				break;	
			}
			case RemindMode_LEVELS_PLAYED:
			{
				int aNrOfPlayedLevels = mPreferences.getInt(PREF_VAL_LEVELS_PLAYED_COUNT, 0);
				aCanRemindRate = (aCanRemindRate == true && aNrOfPlayedLevels >= LEVELS_FOR_PROMPT);
				break;
			}
			// RemindMode_NULL and RemindMode_MAX fall through here and return the remind flag
			// unchanged.
			default:
			{
				break;
			}
		}
		
		return aCanRemindRate;
	}

	//------------------------------------------------------------------------------
	public static boolean IsRated()
	{
		// A missing key counts as rated, though Init always writes it on first run.
		return mPreferences.getBoolean(PREF_VAL_RATED, true);
	}

	//------------------------------------------------------------------------------
	public static boolean IsVersionRated()
	{
		boolean bIsRated = mPreferences.getBoolean(PREF_VAL_RATED, true);
		// If the version name could not be read, only the rated flag decides.
		if( mCurrentVersion != null )
		{
    		String aRatedVersion = mPreferences.getString(PREF_VAL_VERSION, null);
    		Log.d("RateDebug", "isRated : " + bIsRated);
    		Log.d("RateDebug", "ratedVersion : " + aRatedVersion);
    		// Rated true with stored "1.2" and current "1.3" gives false, so each new version
    		// counts as unrated; a null stored version also gives false.
    		bIsRated = (bIsRated==true && mCurrentVersion.equals(aRatedVersion)) ? true : false;
		}
		
		return bIsRated;
	}
	
	//------------------------------------------------------------------------------
	public static void ShowRateDialog()
	{
        ((Activity) mContext).runOnUiThread(new Runnable() 
        {
            // Views must be built on the UI thread, so the dialog is posted there even if
            // ShowRateDialog is called from another thread.
            public void run() 
            {
		    	// Final so the button listeners below can dismiss it.
		    	final Dialog dialog = new Dialog(mContext);
		    	dialog.setTitle("Your Opinion Matters!");
		 
		    	LinearLayout ll = new LinearLayout(mContext);
		    	ll.setOrientation(LinearLayout.VERTICAL);
		 
		    	TextView tv = new TextView(mContext);
		    	tv.setText("Let us know how you liked " + mAppTitle + ".\n");
		    	// Width is in pixels, not density-independent units.
		    	tv.setWidth(240);
		    	tv.setPadding(4, 0, 4, 10);
		    	tv.setGravity(Gravity.CENTER);
		    	ll.addView(tv);
		 
		    	Button b1 = new Button(mContext);
		    	b1.setText("Yes, let's do it!");
		    	b1.setOnClickListener(new View.OnClickListener()
		    	{
		    		public void onClick(View v)
	    			{
		    			// YesAction already opens the market page
		    			YesAction(MARKET_TYPE_ANDROID_MARKET);
		    			// Dismissed after YesAction has already written the preferences and
		    			// started the market activity.
		    			dialog.dismiss(); 
	    			}
		    	});   	
		    	ll.addView(b1);
		 
		    	Button b2 = new Button(mContext);
		    	b2.setText("I will later.");
		    	b2.setOnClickListener(new View.OnClickListener()
		    	{  
		    		public void onClick(View v)
	    			{
		    			// Keeps reminding enabled but restarts the count from zero.
		    			LaterAction();
		    			dialog.dismiss();
	    			}
		    	});
		    	ll.addView(b2);
		 
		    	Button b3 = new Button(mContext);
		    	b3.setText("I'm good, don't ask me again.");
		    	b3.setOnClickListener(new View.OnClickListener()
		    	{  
		    		public void onClick(View v)
	    			{
		    			// Stops future prompts by clearing the remind flag.
		    			NoAction();
		    			dialog.dismiss();
	    			}
		    	});
		    	ll.addView(b3);
		 
		    	dialog.setContentView(ll);        
		    	
		    	dialog.show();  
            }  
        });
			
	}
	
	//------------------------------------------------------------------------------
	public static void YesAction(int aMarketType)
	{
		SharedPreferences.Editor saveRatePrefs = mPreferences.edit();
		if( saveRatePrefs != null )
		{
			// Yes marks the app rated and stops reminders; the version stored below is what
			// IsVersionRated later compares against.
			saveRatePrefs.putBoolean( PREF_VAL_RATED, true );
			saveRatePrefs.putBoolean( PREF_VAL_REMIND, false );
			saveRatePrefs.putInt(PREF_VAL_LAUNCH_COUNT, 0);	
			saveRatePrefs.putInt(PREF_VAL_LEVELS_PLAYED_COUNT, 0);
			saveRatePrefs.putString(PREF_VAL_VERSION, mCurrentVersion);
			saveRatePrefs.commit();
		}
		
		switch(aMarketType)
		{
			case MARKET_TYPE_AMAZON_APPSTORE:
			{
				// The store page is chosen only by aMarketType; mAppPackageName is appended as the
				// product id.
				mContext.startActivity( new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + mAppPackageName)));
				break;
			}
			case MARKET_TYPE_ANDROID_MARKET:
			default:
			{
				mContext.startActivity(new Intent(Intent.ACTION_VIEW,
		                Uri.parse("market://details?id=" + mAppPackageName)));
			}
		}
	}
	
	//------------------------------------------------------------------------------
	public static void LaterAction()
	{
		SharedPreferences.Editor saveRatePrefs = mPreferences.edit();
		if( saveRatePrefs != null )
		{
			// Later leaves reminders on and zeroes the counters, so a full threshold must be
			// reached again before CanRemindRate is true.
			saveRatePrefs.putBoolean( PREF_VAL_RATED, false );
			saveRatePrefs.putBoolean( PREF_VAL_REMIND, true );
			saveRatePrefs.putInt(PREF_VAL_LAUNCH_COUNT, 0);
			saveRatePrefs.putInt(PREF_VAL_LEVELS_PLAYED_COUNT, 0);
			saveRatePrefs.putString(PREF_VAL_VERSION, mCurrentVersion);
			saveRatePrefs.commit();
		}
	}
	
	//------------------------------------------------------------------------------
	public static void NoAction()
	{
		SharedPreferences.Editor saveRatePrefs = mPreferences.edit();
		if( saveRatePrefs != null )
		{
			// No turns reminders off without marking the app rated, so IsRated stays false while
			// CanRemindRate stays false.
			saveRatePrefs.putBoolean( PREF_VAL_RATED, false );
			saveRatePrefs.putBoolean( PREF_VAL_REMIND, false );
			saveRatePrefs.putInt(PREF_VAL_LAUNCH_COUNT, 0);
			saveRatePrefs.putInt(PREF_VAL_LEVELS_PLAYED_COUNT, 0);
			saveRatePrefs.putString(PREF_VAL_VERSION, mCurrentVersion);
			saveRatePrefs.commit();
		}
	}

	//------------------------------------------------------------------------------
	public static boolean GetSharedPrefBool(String aPrefKey, boolean aDefaultValue )
	{
		// Reads the same file as the rating logic, so a key such as "CanRemind" here reads or
		// changes the prompt state.
		return mPreferences.getBoolean(aPrefKey, aDefaultValue);
	}

	//------------------------------------------------------------------------------
	public static void SetSharedPrefBool( String aPrefKey, boolean aValue )
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean( aPrefKey, aValue );
		// commit writes synchronously on the calling thread, as in every setter below.
		editor.commit();
	}	
	
	//------------------------------------------------------------------------------
	public static int GetSharedPrefInt( String aPrefKey, int aDefaultValue )
	{
		return mPreferences.getInt(aPrefKey, aDefaultValue);
	}

	//------------------------------------------------------------------------------
	public static void SetSharedPrefInt( String aPrefKey, int aValue )
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt( aPrefKey, aValue );
		editor.commit();
	}
	
	//------------------------------------------------------------------------------
	public static long GetSharedPrefLong( String aPrefKey, long aDefaultValue )
	{
		return mPreferences.getLong(aPrefKey, aDefaultValue);
	}

	//------------------------------------------------------------------------------
	public static void SetSharedPrefLong( String aPrefKey, long aValue )
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong( aPrefKey, aValue );
		editor.commit();
	}
	
	//------------------------------------------------------------------------------
	public static float GetSharedPrefFloat( String aPrefKey, float aDefaultValue )
	{
		return mPreferences.getFloat(aPrefKey, aDefaultValue);
	}

	//------------------------------------------------------------------------------
	public static void SetSharedPrefFloat( String aPrefKey, float aValue )
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putFloat( aPrefKey, aValue );
		editor.commit();
	}
	
	//------------------------------------------------------------------------------
	public static String GetSharedPrefString( String aPrefKey, String aDefaultValue )
	{
		return mPreferences.getString(aPrefKey, aDefaultValue);
	}

	//------------------------------------------------------------------------------
	public static void SetSharedPrefString( String aPrefKey, String aValue )
	{
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString( aPrefKey, aValue );
		editor.commit();
	}
	
	//------------------------------------------------------------------------------
	// ENUMS:
	public enum RemindMode
	{
		/**
		 * The default mode, under which only the remind flag matters.
		 */
		RemindMode_NULL,
		RemindMode_APP_LAUNCHES,
		RemindMode_LEVELS_PLAYED,
		
		/**
		 * Not handled by CanRemindRate, so it behaves like RemindMode_NULL.
		 */
		RemindMode_MAX,
	}
}
