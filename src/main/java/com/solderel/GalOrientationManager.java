/*
 * Turns device tilt readings into screen rotation requests. Each reading is a 0–359 degree angle,
 * or ORIENTATION_UNKNOWN when the device is flat. The reading is sorted into one of four
 * orientation types. When the angle passes a sector edge by more than the reorientation buffer,
 * the new type is recorded, and UpdateOrientation asks the activity for the matching screen
 * orientation. The mode decides which types are allowed: all four, portrait only, landscape only,
 * or free (which also keeps the raw angle). LOCKED switches listening off instead. Init must run
 * before readings arrive, because it stores the activity and resets the type. Pause, Resume and
 * Clean turn listening off or on.
 */
package com.solderel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

public class GalOrientationManager extends OrientationEventListener
{
	/**
	 * Values for mOrientationType. UNDEFINED (-2) means no reading has been classified since Init.
	 */
	public static final int ORIENTATION_UNDEFINED 			= -2;
	public static final int ORIENTATION_PORTRAIT_REGULAR 	= 0;
	public static final int ORIENTATION_LANDSCAPE_LEFT 		= 1;
	public static final int ORIENTATION_PORTRAIT_INVERTED 	= 2;
	public static final int ORIENTATION_LANDSCAPE_RIGHT		= 3;
	
	/**
	 * Values for mOrientationMode. Each one picks a branch of onOrientationChanged.
	 */
	public static final int ORIENTATION_MODE_LOCKED			= 0;
	public static final int ORIENTATION_MODE_FIXED_ALL		= 1;
	public static final int ORIENTATION_MODE_FIXED_PORTRAIT	= 2;
	public static final int ORIENTATION_MODE_FIXED_LANDSCAPE= 3;
	public static final int ORIENTATION_MODE_FREE			= 4;
	
	public static final String TAG = "libjupiter-java-orientation";
	
	/**
	 * In the fixed modes this is a snapped angle of 0, 90, 180 or 270, set only on a transition.
	 * In FREE it is the raw angle of every reading. It stays UNDEFINED until one of these writes
	 * happens.
	 */
	private int mOrientation;
	private int mOrientationType;
	private int mOrientationMode;
	/**
	 * Extra degrees the angle must pass beyond a sector edge before the type changes. This keeps
	 * readings near an edge from flipping the screen back and forth.
	 */
	private int mReorientationBuffer;
	
	private Activity mActivity;
	
	/**
	 * Set by onOrientationChanged when a transition happens, and cleared by UpdateOrientation
	 * after it has requested the rotation.
	 */
	private boolean mOrientationChanged;
	
	/**
	 * aRate is the sensor delay rate passed on to OrientationEventListener.
	 */
	public GalOrientationManager(Context aContext, int aRate)
	{
		super(aContext, aRate);
	}
	
	public GalOrientationManager(Context aContext)
	{
		super(aContext);
	}
	
	/**
	 * Both branches reset the angle and type to UNDEFINED, so the next reading classifies from
	 * scratch. Listening starts only when canDetectOrientation reports a usable sensor.
	 */
	public void Init(int aOrientationMode, int aReorientationBuffer, Activity aActivity)
	{		
		if(aOrientationMode == ORIENTATION_MODE_LOCKED)
		{
			mOrientation = ORIENTATION_UNDEFINED;
			mOrientationType = ORIENTATION_UNDEFINED;
			mOrientationMode = aOrientationMode;
			mReorientationBuffer = aReorientationBuffer;
			mActivity = aActivity;
			disable();
		}
		else
		{
			mOrientation = ORIENTATION_UNDEFINED;
			mOrientationType = ORIENTATION_UNDEFINED;
			mOrientationMode = aOrientationMode;
			mReorientationBuffer = aReorientationBuffer;
			mActivity = aActivity;
			if(canDetectOrientation())
			{
			  enable();
			}
		}
	}
	
	public void Pause()
	{
		disable();
	}
	
	/**
	 * Re-enables listening whatever the mode. In LOCKED mode the first reading after this switches
	 * listening off again.
	 */
	public void Resume()
	{
		if(canDetectOrientation())
		{
		  enable();
		}
	}
	
	/**
	 * UpdateOrientation dereferences mActivity, so Init must supply an activity again before
	 * listening resumes.
	 */
	public void Clean()
	{
		disable();
		mActivity = null;
	}
	
	/**
	 * LANDSCAPE_LEFT (angles near 90) maps to reverse landscape, and LANDSCAPE_RIGHT (near 270)
	 * maps to plain landscape. The flag is cleared even when the type is UNDEFINED and nothing is
	 * requested.
	 */
	private void UpdateOrientation()
	{
		switch (mOrientationType)
		{
			case ORIENTATION_PORTRAIT_REGULAR:
		    {				
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
		    }
			case ORIENTATION_LANDSCAPE_LEFT:
		    {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				break;
		    }
			case ORIENTATION_PORTRAIT_INVERTED:
		    {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				break;
		    }
			case ORIENTATION_LANDSCAPE_RIGHT:
		    {
				mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		    }
			default:
				break;
		}
		
		mOrientationChanged = false;
	}
	
	/**
	 * Only the mode changes. The current type is kept, and only Init resets it to UNDEFINED.
	 */
	public void SetOrientationMode(int aOrientationMode)
	{
		mOrientationMode = aOrientationMode;
	}
	
	public int GetOrientation()
	{
		return mOrientation;
	}
	
	public int GetOrientationMode()
	{
		return mOrientationMode;
	}
	
	public int GetOrientationType()
	{
		return mOrientationType;
	}
	
	@Override
	public void onOrientationChanged(int aOrientation)
	{
		// A device lying flat gives no angle, so it changes no type; LOCKED still turns the
		// listener off.
		if(aOrientation == ORIENTATION_UNKNOWN && mOrientationMode != ORIENTATION_MODE_LOCKED)
		{
			return;
		}
		
		switch(mOrientationMode)
		{
		case ORIENTATION_MODE_LOCKED:
		{
			// Unassign the default orientation, disable listener
			mOrientation = ORIENTATION_UNDEFINED;
			mOrientationType = ORIENTATION_UNDEFINED;
			disable();
			break;
		}
		case ORIENTATION_MODE_FIXED_ALL:
	    {
	    	switch(mOrientationType)
	    	{
	    		// The first reading only classifies. mOrientationChanged stays false, so no
	    		// rotation is requested, and mOrientation stays ORIENTATION_UNDEFINED until a
	    		// later transition.
	    		case ORIENTATION_UNDEFINED:
	    		{
	    			// The sectors are 90 degrees wide and centred on the four axes: 45–134 is
	    			// left, 135–224 inverted, 225–314 right, and 315–359 or 0–44 regular. For
	    			// example, 100 classifies as LANDSCAPE_LEFT.
	    			if(aOrientation >= 225 && aOrientation < 315)
		    		{
		    			mOrientationType = ORIENTATION_LANDSCAPE_RIGHT;
		    		}
		    		else if(aOrientation >= 45 && aOrientation < 135)
		    		{
		    			mOrientationType = ORIENTATION_LANDSCAPE_LEFT;
		    		}
		    		else if(aOrientation >= 135 && aOrientation < 225)
		    		{
		    			mOrientationType = ORIENTATION_PORTRAIT_INVERTED;
		    		}
		    		else if((aOrientation >= 315 && aOrientation <= 360) || (aOrientation >= 0 && aOrientation < 45))
		    		{
		    			mOrientationType = ORIENTATION_PORTRAIT_REGULAR;
		    		}	    			
	    			break;
	    		}
	    		case ORIENTATION_LANDSCAPE_LEFT:
	    		{
	    			// With a buffer of 10, a reading above 145 and up to 270 switches to inverted,
	    			// and a reading below 35 or at 270 or more switches to regular. For example,
	    			// 140 stays left, while 150 becomes inverted with mOrientation 180.
	    			if(aOrientation > 135 + mReorientationBuffer && aOrientation <= 270)
	    			{
	    				mOrientation = 180;
	    				mOrientationType = ORIENTATION_PORTRAIT_INVERTED;
	    				mOrientationChanged = true;
	    			}
	    			else if(aOrientation < 45 - mReorientationBuffer || aOrientation >= 270)
	    			{
	    				mOrientation = 0;
	    				mOrientationType = ORIENTATION_PORTRAIT_REGULAR;
	    				mOrientationChanged = true;
	    			}
	    			break;
	    		}
	    		case ORIENTATION_LANDSCAPE_RIGHT:
	    		{
	    			// With a buffer of 10, a reading above 325 goes to regular, and one below 215
	    			// goes to inverted. For example, 200 becomes inverted with mOrientation 180.
	    			if(aOrientation > 315 + mReorientationBuffer)
	    			{
	    				mOrientation = 0;
	    				mOrientationType = ORIENTATION_PORTRAIT_REGULAR;
	    				mOrientationChanged = true;
	    			}
	    			else if(aOrientation < 225 - mReorientationBuffer)
	    			{
	    				mOrientation = 180;
	    				mOrientationType = ORIENTATION_PORTRAIT_INVERTED;
	    				mOrientationChanged = true;
	    			}
	    			break;
	    		}
	    		case ORIENTATION_PORTRAIT_REGULAR:
	    		{
	    			// With a buffer of 10, a reading of 56–180 goes to left at 90, and 180–304
	    			// goes to right at 270. Readings from 46 to 55 stay regular.
	    			if(aOrientation > 45 + mReorientationBuffer && aOrientation <= 180)
	    			{
	    				mOrientation = 90;
	    				mOrientationType = ORIENTATION_LANDSCAPE_LEFT;
	    				mOrientationChanged = true;
	    			}
	    			else if(aOrientation < 315 - mReorientationBuffer && aOrientation >= 180)
	    			{
	    				mOrientation = 270;
	    				mOrientationType = ORIENTATION_LANDSCAPE_RIGHT;
	    				mOrientationChanged = true;
	    			}
	    			break;
	    		}
	    		case ORIENTATION_PORTRAIT_INVERTED:
	    		{
	    			// With a buffer of 10, a reading above 235 goes to right and one below 125
	    			// goes to left. Anything between keeps the inverted type.
	    			if(aOrientation > 225 + mReorientationBuffer)
	    			{
	    				mOrientation = 270;
	    				mOrientationType = ORIENTATION_LANDSCAPE_RIGHT;
	    				mOrientationChanged = true;
	    			}
	    			else if(aOrientation < 135 - mReorientationBuffer)
	    			{
	    				mOrientation = 90;
	    				mOrientationType = ORIENTATION_LANDSCAPE_LEFT;
	    				mOrientationChanged = true;
	    			}
	    			break;
	    		}
	    	}
	    	break;
	    }
		case ORIENTATION_MODE_FIXED_PORTRAIT:
	    {
	    	switch(mOrientationType)
	    	{
	    		case ORIENTATION_UNDEFINED:
	    		{
	    			// Only the two portrait types exist here, so the circle is split in half:
	    			// 90–269 is inverted and everything else is regular.
	    			if(aOrientation >= 90 && aOrientation < 270)
		    		{
		    			mOrientationType = ORIENTATION_PORTRAIT_INVERTED;
		    		}
		    		else if((aOrientation >= 270 && aOrientation <= 360) || (aOrientation >= 0 && aOrientation < 90))
		    		{
		    			mOrientationType = ORIENTATION_PORTRAIT_REGULAR;
		    		}	    			
	    			break;
	    		}
	    		case ORIENTATION_PORTRAIT_REGULAR:
	    		{
	    			// The two ranges together cover 91+buffer through 269−buffer, split at 180.
	    			// With a buffer of 10, readings of 101–259 flip to inverted.
	    			if(aOrientation > 90 + mReorientationBuffer && aOrientation <= 180)
	    			{
	    				mOrientation = 180;
	    				mOrientationType = ORIENTATION_PORTRAIT_INVERTED;
	    				mOrientationChanged = true;
	    			}
	    			else if(aOrientation < 270 - mReorientationBuffer && aOrientation >= 180)
	    			{
	    				mOrientation = 180;
	    				mOrientationType = ORIENTATION_PORTRAIT_INVERTED;
	    				mOrientationChanged = true;
	    			}
	    			break;
	    		}
	    		case ORIENTATION_PORTRAIT_INVERTED:
	    		{
	    			// The flip back needs the angle below 90−buffer or above 270+buffer. With a
	    			// buffer of 10, that means below 80 or above 280.
	    			if(aOrientation < 90 - mReorientationBuffer || aOrientation > 270 + mReorientationBuffer)
	    			{
	    				mOrientation = 0;
	    				mOrientationType = ORIENTATION_PORTRAIT_REGULAR;
	    				mOrientationChanged = true;
	    			}
	    			break;
	    		}
	    	}
	    	break;
	    }
		case ORIENTATION_MODE_FIXED_LANDSCAPE:
	    {
	    	switch(mOrientationType)
	    	{
	    		case ORIENTATION_UNDEFINED:
	    		{
	    			// Only the two landscape types exist here: 0–179 is left and 180–359 is right.
	    			if(aOrientation >= 0 && aOrientation < 180)
		    		{
		    			mOrientationType = ORIENTATION_LANDSCAPE_LEFT;
		    		}
		    		else if((aOrientation >= 180 && aOrientation < 360))
		    		{
		    			mOrientationType = ORIENTATION_LANDSCAPE_RIGHT;
		    		}	    			
	    			break;
	    		}
	    		case ORIENTATION_LANDSCAPE_LEFT:
	    		{
	    			// With a buffer of 10, the two ranges cover 191–350 and switch to right at
	    			// 270. Readings of 181–190 or 351–359 keep left.
	    			if(aOrientation > 180 + mReorientationBuffer && aOrientation <= 270 || aOrientation >= 270 && aOrientation <= 360 - mReorientationBuffer)
	    			{
	    				mOrientation = 270;
	    				mOrientationType = ORIENTATION_LANDSCAPE_RIGHT;
	    				mOrientationChanged = true;
	    			}
	    			break;
	    		}
	    		case ORIENTATION_LANDSCAPE_RIGHT:
	    		{
	    			// With a buffer of 10, the two ranges cover 11–169 and switch to left at 90.
	    			// Readings of 170–179 or 0–10 keep right.
	    			if(aOrientation < 180 - mReorientationBuffer && aOrientation >= 90 || aOrientation <= 90 && aOrientation > 0 + mReorientationBuffer)
	    			{
	    				mOrientation = 90;
	    				mOrientationType = ORIENTATION_LANDSCAPE_LEFT;
	    				mOrientationChanged = true;
	    			}
	    			break;
	    		}
	    	}
	    	break;
	    }
		case ORIENTATION_MODE_FREE:
		{
			// Records the raw angle on every reading, before classification. GetOrientation
			// therefore tracks the device continuously in this mode.
			mOrientation = aOrientation;
			
			// Check for significant change
			switch (mOrientationType)
		    {
				case ORIENTATION_UNDEFINED:
				{
					if(aOrientation >= 225 && aOrientation < 315)
					{
						mOrientationType = ORIENTATION_LANDSCAPE_RIGHT;
					}
					else if(aOrientation >= 45 && aOrientation < 135)
					{
						mOrientationType = ORIENTATION_LANDSCAPE_LEFT;
					}
					else if(aOrientation >= 135 && aOrientation < 225)
					{
						mOrientationType = ORIENTATION_PORTRAIT_INVERTED;
					}
					else if((aOrientation >= 315 && aOrientation <= 360) || (aOrientation >= 0 && aOrientation < 45))
					{
						mOrientationType = ORIENTATION_PORTRAIT_REGULAR;
					}
					break;
				}
				// The thresholds are the same as in FIXED_ALL, but mOrientation is left as the raw
				// angle instead of being snapped.
				case ORIENTATION_LANDSCAPE_LEFT:
				{
					if(aOrientation > 135 + mReorientationBuffer && aOrientation <= 270)
					{
						mOrientationType = ORIENTATION_PORTRAIT_INVERTED;
						mOrientationChanged = true;
					}
					else if(aOrientation < 45 - mReorientationBuffer || aOrientation >= 270)
					{
						mOrientationType = ORIENTATION_PORTRAIT_REGULAR;
						mOrientationChanged = true;
					}
					break;
				}
				case ORIENTATION_LANDSCAPE_RIGHT:
				{
					if(aOrientation > 315 + mReorientationBuffer)
					{
						mOrientationType = ORIENTATION_PORTRAIT_REGULAR;
						mOrientationChanged = true;
					}
					else if(aOrientation < 225 - mReorientationBuffer)
					{
						mOrientationType = ORIENTATION_PORTRAIT_INVERTED;
						mOrientationChanged = true;
					}
					break;
				}
				case ORIENTATION_PORTRAIT_REGULAR:
				{
					if(aOrientation > 45 + mReorientationBuffer && aOrientation <= 180)
					{
						mOrientationType = ORIENTATION_LANDSCAPE_LEFT;
						mOrientationChanged = true;
					}
					else if(aOrientation < 315 - mReorientationBuffer && aOrientation >= 180)
					{
						mOrientationType = ORIENTATION_LANDSCAPE_RIGHT;
						mOrientationChanged = true;
					}
					break;
				}
				case ORIENTATION_PORTRAIT_INVERTED:
				{
					if(aOrientation > 225 + mReorientationBuffer)
					{
						mOrientationType = ORIENTATION_LANDSCAPE_RIGHT;
						mOrientationChanged = true;
					}
					else if(aOrientation < 135 - mReorientationBuffer)
					{
						mOrientationType = ORIENTATION_LANDSCAPE_LEFT;
						mOrientationChanged = true;
					}
					break;
				}
		    }
			break;
		}
		}
		
		// A rotation is requested only when this reading caused a transition, so steady readings
		// make no activity calls.
		if(mOrientationChanged)
		{
			UpdateOrientation();
		}
	}
}
