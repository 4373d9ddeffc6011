/*
 * Static typed key-value store over one private SharedPreferences file, with getters and setters
 * for boolean, int, long, float and String. Init must run first: every other method reads the
 * static mPreferences, which stays null until then. Getters return the caller's default when the
 * key is absent; each setter opens a fresh editor and writes with commit, so the value is
 * persisted synchronously before the setter returns.
 */
package com.solderel;

import android.content.Context;
import android.content.SharedPreferences;

class SharedPreferenceBridge{
    private static String mPrefName = null;
    private static Context mContext = null;
    private static SharedPreferences mPreferences = null;
    
    /**
     * Calling Init again switches the bridge to the newly named file; later reads and writes no
     * longer touch the previous one.
     */
    public static void Init(Context aContext, String aPrefName){
        mContext = aContext;
        mPrefName = aPrefName;
        mPreferences = mContext.getSharedPreferences(mPrefName, Context.MODE_PRIVATE);
    }
    /**
     * Reading a key that was stored under a different type makes SharedPreferences throw
     * ClassCastException instead of returning the default.
     */
    public static boolean GetSharedPrefBool(String aPrefKey, boolean aDefaultValue) {
        return mPreferences.getBoolean(aPrefKey, aDefaultValue);
    }
    
    public static void SetSharedPrefBool(String aPrefKey, boolean aValue) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putBoolean(aPrefKey, aValue);
        edit.commit();
    }
    
    public static int GetSharedPrefInt(String aPrefKey, int aDefaultValue) {
        return mPreferences.getInt(aPrefKey, aDefaultValue);
    }
    
    public static void SetSharedPrefInt(String aPrefKey, int aValue) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putInt(aPrefKey, aValue);
        edit.commit();
    }

    public static long GetSharedPrefLong(String aPrefKey, long aDefaultValue) {
        return mPreferences.getLong(aPrefKey, aDefaultValue);
    }
    
    public static void SetSharedPrefLong(String aPrefKey, long aValue) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putLong(aPrefKey, aValue);
        edit.commit();
    }
    
    public static float GetSharedPrefFloat(String aPrefKey, float aDefaultValue) {
        return mPreferences.getFloat(aPrefKey, aDefaultValue);
    }
    
    public static void SetSharedPrefFloat(String aPrefKey, float aValue) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putFloat(aPrefKey, aValue);
        edit.commit();
    }    

    public static String GetSharedPrefString(String aPrefKey, String aDefaultValue) {
        return mPreferences.getString(aPrefKey, aDefaultValue);
    }
    
    public static void SetSharedPrefString(String aPrefKey, String aValue) {
        SharedPreferences.Editor edit = mPreferences.edit();
        edit.putString(aPrefKey, aValue);
        edit.commit();
    }
}
