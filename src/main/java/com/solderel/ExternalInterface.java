package com.solderel;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
	Caches the buffers of files read through the AssetManager on the java side
	and presents the data via getters.
*/
class ExternalInterface {
	private static final float CACHE_RATIO = 0.5f;
	/**
	 * Access-ordered map: iteration starts at the least recently read entry, which eviction relies
	 * on. get counts as a read; containsKey does not.
	 */
	private static LinkedHashMap<String,byte[]> mFiles = new LinkedHashMap<String,byte[]>(16, 0.75f, true);
	/**
	 * Total bytes of all cached arrays; every put and remove in mFiles must adjust it.
	 */
	private static int mCacheSize = 0;
	private static AssetManager mAssetManager;
	private static JupiterActivity mActivity;
	private static final String TAG = "libjupiter-java";
	
	static boolean IsRunningOnEmulator()
	{
		String androidId = Settings.Secure.getString(mActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null or empty ANDROID_ID is taken to mean an emulator. mActivity must be set through
		// SetActivity before this is called.
		return TextUtils.isEmpty(androidId);
	}
	
	/**
	 * Check if the given filename already exist in the bytes cache or in the assets
	 * 
	 * @param	aKey	The filename to check
	 * @return	True the filename exists, false otherwise
	 */
	static synchronized boolean OpenFileExist(String aKey) {
		boolean result;
		result = mFiles.containsKey(aKey);
		try {
			if (!result) {
				final File f = new File(aKey);
		        // Looks in the assets listing of the parent folder (the root for a bare name), not in
		        // local files.
		        final List<String> files = Arrays.asList(mAssetManager.list(f.getParent() != null ? f.getParent() : ""));
		        result = files.contains(f.getName()); 
			}
		} catch (IOException e) {
			Log.e(TAG, "OpenFileExist :" + e.getMessage());
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Remove a given file from the bytes cache
	 * 
	 * @param aFilename		The filename to be deleted.
	 */
	static synchronized void RemoveFileFromByteArray(String aFilename)
	{
		try
		{
			byte[] buf = mFiles.remove(aFilename);
			if (buf != null)
			{
				mCacheSize -= buf.length;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Could not remove file: " + aFilename + " from byteArray");
			Log.e(TAG, "Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Check if the given filename exists in the assets
	 * 
	 * @param	aFilename	The filename to check
	 * @return	True if the filename exists, false otherwise
	 */
	static boolean CheckFileExist(String aFilename)
	{
		JupiterActivity.GetMemoryUsage();
		AssetFileDescriptor afd;
		try
		{
			// openFd also fails for compressed assets, so false can mean the asset is compressed
			// rather than missing.
			afd = mAssetManager.openFd(aFilename);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Could not find file: " + aFilename);
			Log.e(TAG, "Exception: " + e.getMessage());
			
			return false;
		}
		
		try
		{
			afd.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Could not close asset file descriptor for file: " + aFilename);
			Log.e(TAG, "Exception: " + e.getMessage());
		}
		
		return true;
	}
	
	/** 
	 * Read a file into a byte array
	 * 
	 * @param 		aFilename	The string containing the name of the file
	 * @return		A byte array containing the file contents
	 */
	static synchronized byte[] ReadFileFromAssetManager(String aFilename) {
		byte[] buf = null;
		//if we have it cached just return that reference
		if (mFiles.containsKey(aFilename)) {
			buf = mFiles.get(aFilename);
			if (buf != null) {
				return buf;
			}
		}
		//if not make sure there is room in the cache if not
		//boot out the least recently accessed byte arrays
		//default percentage is half.
		int flushCache = mCacheSize - (int)(CACHE_RATIO * (JupiterActivity.GetMemoryClass()*1048576));
		if (flushCache > 0) {
			Iterator<Map.Entry<String, byte[]>> i = mFiles.entrySet().iterator();
			while(flushCache > 0 && i.hasNext()) {
				Map.Entry<String,byte[]> e = i.next();
				mCacheSize -= e.getValue().length;
				flushCache -= e.getValue().length;
				i.remove();
			}
			System.gc();
		}
		InputStream is = null;
		try {
			is = mAssetManager.open(aFilename);
		} catch (IOException e) {
			Log.v(TAG, "ReadFileFromAssetManager - exception:" + e);
		}
		
		try {
			//getting length this way is only possible for non compressed assets
			final AssetFileDescriptor afd = mAssetManager.openFd(aFilename);
			// openFd works only for uncompressed assets. For compressed ones it throws, buf stays
			// null, and the available() path below is used.
			final int filesize = (int)afd.getLength();
			
			afd.close();
			buf = new byte[filesize];
			
			try {
				is.read(buf);
				is.close();
			} catch (IOException e) {
				Log.e(TAG, "InputStream.read : " + e.getMessage() + " With File : " + aFilename);
				return null;
			}
		} catch (Exception e) {
			Log.w(TAG, "InputStream.read : " + e.getMessage() + " With File : " + aFilename);
		}
		
		//if the buffer is still null then the asset is probably in a compressed apk file
		if (buf == null)
		{
			int size = -1;
			try
			{
				if (is != null)
				{
					size = is.available();
				}
			}
			catch(IOException e)
			{
				Log.i(TAG, "ReadFileFromAssetManagerB - Something went wrong.");
				return null;
			}
			
			// size is still -1 when the asset could not be opened, which moves on to the local
			// file lookup.
			if (size != -1)
			{
				buf = new byte[size];
				try
				{
					// Read the entire file into memory...
					is.read(buf);
					is.close();
				}
				catch (Exception e)
				{
					Log.e(TAG, "InputStream.read : " + e.getMessage() + " With File : " + aFilename);
					return null;
				}
			}
		}
		
		// Didn't open in file, look in local
		if (buf == null)
		{
			// Last fallback: aFilename is treated as a plain filesystem path.
			try
			{
				is = new BufferedInputStream(new FileInputStream(aFilename));
			}
			catch (FileNotFoundException e)
			{
				Log.v(TAG, "ReadFileFromAssetManagerC - FileNotFoundException");
				return null;
			}
			
			try
			{
				buf = new byte[is.available()];
				is.read(buf);
				is.close();
			}
			catch(IOException e)
			{
				Log.i(TAG, "ReadFileFromAssetManagerC - Something went wrong.");
				return null;
			}
		}
		
		//cache it and return a reference
		mFiles.put(aFilename, buf);
		mCacheSize += buf.length;
		return buf;
	}
	
	/** 
	 * Get the byte array for a given filename
	 * 
	 * @param 		aFilename	The filename used to load the byte array
	 * @return		A byte array containing the contents of the specified file, or null
	 */
	static synchronized byte[] GetSavedByteArray(String aFilename) {
		byte[] buf = null;
		// Looks only in the cache and never loads; returns null when the file is not cached.
		if (mFiles.containsKey(aFilename)) {
			buf = mFiles.get(aFilename);
			if (buf != null) {
				return buf;
			}
		}
		return buf;
	}
	
	/**
	 * Native code asking for soft keyboard to be displayed
	 */
	static void OpenKeyboard() {
		Log.v(TAG, "OpenKeyboard()");
		InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(mActivity.GetGLView(), InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Native code asking for soft keyboard to close
	 */
	static void CloseKeyboard() {
		Log.v(TAG, "CloseKeyboard()");
		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mActivity.GetGLView().getWindowToken(), 0);
	}
	
	/**
	 * Set the asset manager
	 * 
	 * @param aManager	The asset manager
	 */
	static void SetAssetManager(AssetManager aManager) {
		mAssetManager = aManager;
	}
	
	/**
	 * Set the activity
	 * 
	 * @param aActivity	The activity used to handle the application
	 */
	static void SetActivity(JupiterActivity aActivity) {
		mActivity = aActivity;
	}
	
	/**
	 * Get the given byte array for a given filename
	 * 
	 * @param 	aKey 	The filename to get the bytearray for
	 * @return  A byte array containing the contents of the aKey 
	 */
	static synchronized byte[] GetByteArray(String aKey) {
		// Cache only; null when the key is not cached. A hit also counts as a read for eviction
		// order.
		return mFiles.get(aKey);
	}
		
	/**
	 * 
	 * Read a file directly from the private application datafile
	 * 
	 * @param	aFilename	The filename to read out of the package data file.
	 */
	static byte[] ReadPrivateFile(String aFilename)
	{
		Log.i(TAG, "ReadPrivateFile : " + aFilename);
		byte[] data = null;
		
		FileInputStream f = null;
		try
		{
			// data stays null when the file does not exist.
			f = mActivity.openFileInput(aFilename);
			int size = f.available();
			data = new byte[size];
			f.read(data);
		}
		catch (FileNotFoundException e)
		{
			Log.w(TAG, "ReadPrivateFile.FileNotFoundException : "
					+ e.getMessage() + " With File : " + aFilename);
		}
		catch (IOException e)
		{
			Log.w(TAG, "ReadPrivateFile.IOException : "
					+ e.getMessage() + " With File : " + aFilename);
		}
		finally
		{
			if (f != null)
			{
				try { f.close(); }
				catch (IOException ignored){ }
				catch (Throwable ex) { /* Should not be */ }
			}
			// Always hand back what was read, even if reading failed
			return data;
		}
	}
	
	/**
	 * 
	 * Write a file directly to the private application data file
	 * 
	 * @param	aFilename	The filename to write to in the package data file.
	 * @param	aData		The data to write to the file
	 */
	static void WritePrivateFile(String aFilename, byte[] aData, int aSize)
	{
		Log.i(TAG, "WritePrivateFile : " + aFilename + ", byteArray size : " + aData.length + ", size to write : " + aSize);

		FileOutputStream f = null;
		try
		{
			f = mActivity.openFileOutput(aFilename, Context.MODE_PRIVATE);
			if (f != null)
			{
				// Writes the first aSize bytes only, so aSize must not exceed aData.length.
				// MODE_PRIVATE replaces any existing file.
				f.write(aData, 0, aSize);
			}
		}
		catch (FileNotFoundException eFnf)
		{
			Log.w(TAG, "WritePrivateFile.FileNotFoundException : "
					+ eFnf.getMessage() + " With File : " + aFilename);
		}
		catch (IOException e)
		{
			Log.w(TAG, "WritePrivateFile.IOException : "
					+ e.getMessage() + " With File : " + aFilename);
		}
		finally
		{
			try
			{
				if (f != null)
				{
					f.close();
				}
			}
			catch (IOException ignored) {}
		}
	}
	
	/**
	 * Write a file to the external storage, or to the cache dir if it is not mounted
	 * 
	 * @param 	aFilename 	The filename for the file to write.
	 * @param 	aData		The data to write to the file.
	 * @return	A string containing the full path of the saved picture
	 */
	static String SavePictureData(String aFilename, byte[] aData, int aSize)
	{
		Log.i(TAG, "In SavePictureData");
		FileOutputStream outputFile = null;
		File folder;
		File nomedia;
		boolean success;
		String path;
		File fileToSave;
		boolean externalStorageAvailable = false;
		
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			externalStorageAvailable = true;
		}
		
		if (externalStorageAvailable)
		{
			path = Environment.getExternalStorageDirectory().getPath();
			path += "/" + mActivity.getAppPackageName();
			
			folder = new File(path);
			// mkdir returns false when the folder already exists, so .nomedia is created only when
			// the folder is first made. The .nomedia file keeps the media scanner from indexing
			// the folder.
			success = folder.mkdir();
			
			if (success)
			{
				nomedia = new File(path, ".nomedia");
				try {
					nomedia.createNewFile();
				} catch (IOException e) {
					Log.w(TAG, "WritePrivateFile.IOException : "
							+ e.getMessage() + " With File : " + aFilename);
				}
			}
		}
		else
		{
			// Without mounted external storage the picture goes to the app cache directory.
			path = mActivity.getCacheDir().getPath();
		}
			
		fileToSave = new File(path, aFilename);
		
		try
		{
			outputFile = new FileOutputStream(fileToSave);
			if (outputFile != null)
			{
				outputFile.write(aData, 0, aSize);
			}
		}
		catch (FileNotFoundException eFnf)
		{
			Log.w(TAG, "WritePrivateFile.FileNotFoundException : "
					+ eFnf.getMessage() + " With File : " + path);
		}
		catch (IOException e)
		{
			Log.w(TAG, "WritePrivateFile.IOException : "
					+ e.getMessage() + " With File : " + aFilename);
		}
		finally
		{
			try
			{
				if (outputFile != null)
				{
					outputFile.close();
				}
			}
			catch (IOException e)
			{
				//catch it so it does not stop execution
				Log.w(TAG, "IOException : " + e.getMessage());
			}
		}
		// The path is returned even when the write failed.
		return fileToSave.getPath();
	}
}
