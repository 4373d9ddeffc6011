/*
 * Turns an achievements response into a JSON string for the engine, and reports every failure as
 * an empty string instead. Each entry's achievement URL is cut down to the text after
 * "/achievements/". The suffixes go into an "achievements" array, and
 * JupiterActivity.EngineFacebookGotAchievements receives it. That method is called exactly once
 * per callback, on success or on any error path.
 */
package com.solderel;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AchievementsRequestListener implements AsyncFacebookRunner.RequestListener {
	
	private static final String TAG = "libjupiter-java-facebook";

	public void onComplete(final String response, final Object state) {
		Log.v(TAG, "Received Achievements Info");
		JSONObject jsonObjectReturn;
		
		try {
			jsonObjectReturn = new JSONObject();
			JSONArray jsonArrayReturn = new JSONArray();
			
			JSONObject jsonObjectResponse = Util.parseJson(response);
			JSONArray jsonArrayData = jsonObjectResponse.getJSONArray("data");
			for (int i=0; i<jsonArrayData.length(); i++)
			{
				JSONObject jsonObjectCurrentData = jsonArrayData.getJSONObject(i);
				String url = jsonObjectCurrentData.getJSONObject("achievement").getString("url");
				// "/achievements/" is 14 characters, so index + 14 is where the suffix starts. For
				// example, ".../achievements/first_win" gives "first_win". If the marker is
				// absent, index is -1 and the substring starts at character 13.
				int index = url.indexOf("/achievements/");
				url = url.substring(index + 14, url.length());
				jsonArrayReturn.put(url);
			}
			
			// Appends -1 after the last suffix, so the array always ends with -1, even when data
			// is empty. For example, two entries give ["a","b",-1] and no entries give [-1].
			jsonArrayReturn.put(-1);
			jsonObjectReturn.put("achievements", jsonArrayReturn);

		} catch (JSONException e) {
			// A parse failure still calls the engine, with "" instead of JSON, so the engine gets
			// an answer either way.
			Log.e(TAG, "Couldn't Parse Achievements Info: " + e.getMessage()); e.printStackTrace();
			JupiterActivity.EngineFacebookGotAchievements("");
			return;
		} catch (FacebookError e) {
			Log.e(TAG, "Couldn't Parse Achievements Info: " + e.getMessage()); e.printStackTrace();
			JupiterActivity.EngineFacebookGotAchievements("");
			return;
		}
		
		JupiterActivity.EngineFacebookGotAchievements(jsonObjectReturn.toString());
	}

	/**
	 * Transport-level failures below report the same empty string as parse failures.
	 */
	public void onIOException(final IOException e, final Object state) {
		Log.e(TAG, "Couldn't Get Achievements Info: " + e.getMessage()); e.printStackTrace();
		JupiterActivity.EngineFacebookGotAchievements("");
	}

	public void onFileNotFoundException(final FileNotFoundException e,
			final Object state) {
		Log.e(TAG, "Couldn't Get Achievements Info: " + e.getMessage()); e.printStackTrace();
		JupiterActivity.EngineFacebookGotAchievements("");
	}

	public void onMalformedURLException(final MalformedURLException e,
			final Object state) {
		Log.e(TAG, "Couldn't Get Achievements Info: " + e.getMessage()); e.printStackTrace();
		JupiterActivity.EngineFacebookGotAchievements("");
	}

	public void onFacebookError(final FacebookError e, final Object state) {
		Log.e(TAG, "Couldn't Get Achievements Info: " + e.getMessage()); e.printStackTrace();
		JupiterActivity.EngineFacebookGotAchievements("");
	}

}
