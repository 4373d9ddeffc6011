/*
 * Configures the shared JupiterActivity base by returning fixed settings: in-app billing on,
 * SponsorPay and FMOD off, 15 streams, plus the app title, package name and preference name. A
 * static initializer runs when the class is first loaded. It loads the native SpaceShooter
 * library, and loads fmodex before it only when the FMOD flag is set. The onCreate and onDestroy
 * overrides only call the superclass.
 */
package com.solderel.android.SpaceShooterFree;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.solderel.JupiterActivity;

public class SpaceShooterFree extends JupiterActivity {
    	private static final String APP_PNAME = "com.solderel.android.SpaceShooterFree";
    	private static final String APP_TITLE = "A Space Shooter For 2 Bucks";
    	private static final String PREF_NAME = "SpaceShooterFree";
    	private static final int MAX_STREAMS = 15; 
    	private static boolean IS_USING_IAP = true;
    	private static boolean IS_USING_SPONSORPAY = false;
    	private static boolean IS_USING_FMOD = false;
    
	static {
                                       // This flag is read once, during class initialization.
                                       // Changing the field afterwards would change what usingFMod
                                       // reports, but not which libraries were loaded.
                                       if (IS_USING_FMOD)
                                           System.loadLibrary("fmodex");
					Log.w("libjupiter-java", "Current Version is: " + Build.VERSION.SDK_INT);
					Log.w("libjupiter-java", "Loading 2.2 Lib :)");
					System.loadLibrary("SpaceShooter");
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

	@Override
	protected String[] getFacebookPermissions() {
		return new String[] { "publish_stream", "read_stream", "offline_access" };
	}
	
	@Override
	public boolean usingIAP() {
		return IS_USING_IAP;
	}

	@Override
	public boolean usingSponsorPay() {
		return IS_USING_SPONSORPAY;
	}
                   
        @Override
        public boolean usingFMod() {
            return IS_USING_FMOD;
        }

	@Override
	public int getMaxStreams() {
		return MAX_STREAMS;
	}
                   
	@Override
	public String getAppName()    {
		return APP_TITLE;
	}
                   
	@Override
	public String getAppPackageName() {
		return APP_PNAME;
	}
                   
	@Override
	public String getPrefName() {
		return PREF_NAME;
	}
}
