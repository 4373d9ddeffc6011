/*
 * Holds a GalFacebook and a parameter Bundle, and when run passes the Bundle to FriendsAppRequest
 * on whichever thread executes this Runnable.
 */
package com.solderel;

import android.os.Bundle;
import android.util.Log;

class FacebookFriendsAppRequestAsync implements Runnable {

		private GalFacebook mFacebook = null;
		private Bundle mParameters;
		
		public FacebookFriendsAppRequestAsync(GalFacebook aFacebook, Bundle aParameters) {
			mFacebook = aFacebook;
			mParameters = aParameters;

		}
		
		public void run() {         
			Log.v("libjupiter-java", "run the friends dialog");   
	       	mFacebook.FriendsAppRequest(mParameters);
		}
	}
