/*
 * Finished HttpRequest objects are queued in a static list and handed to native code in batches by
 * one polling thread. Outgoing requests are built and started by sendRequest, one per call, and
 * callers hand finished ones back through addResponse. Because the list is only drained by run,
 * startThread2 must be called once before queued responses reach native code. The list is shared
 * across threads and guarded by responseLock. Every 150 ms the loop copies it to an array, passes
 * the array to addNativeResponses and clears it.
 */
package com.solderel;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;

//----------------------------------------------------------------------------------
public class HttpThread extends Thread
{
	//------------------------------------------------------------------------------
	// STATIC
	//------------------------------------------------------------------------------
	static private final Object responseLock			= new Object();
	/**
	 * Written by addResponse and drained by run, so every access holds responseLock.
	 */
	static private ArrayList<HttpRequest> responses		= new ArrayList<HttpRequest>();
	
	//------------------------------------------------------------------------------
	static
	{
		// Runs on first use of the class, binding the native library before addNativeResponses can
		// be called.
		System.loadLibrary("SpaceShooter");
	}
	
	//------------------------------------------------------------------------------
	// Frees the native memory of a direct buffer through its cleaner.
	public static void destroyDirectByteBuffer(ByteBuffer toBeDestroyed) {
		try {
			// The concrete buffer class may not be public, so setAccessible is needed before
			// invoke; any reflection failure is printed and the buffer is left alone.
			Method cleanerMethod = toBeDestroyed.getClass().getMethod("cleaner");
			cleanerMethod.setAccessible(true);
			Object cleaner = cleanerMethod.invoke(toBeDestroyed);
			Method cleanMethod = cleaner.getClass().getMethod("clean");
			cleanMethod.setAccessible(true);
			cleanMethod.invoke(cleaner);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//------------------------------------------------------------------------------
    public static native void addNativeResponses(HttpRequest[] requests);
    
	//------------------------------------------------------------------------------
    public void run()
    {
    	System.out.println("HttpThread.run()");
    	while( true )
    	{
    		synchronized(responseLock)
    		{
    			if( !responses.isEmpty() )
    			{
    				// The list is copied and cleared while the lock is held, so a response added
    				// during the native call waits rather than being lost or delivered twice.
    				HttpRequest[] respArr = responses.toArray(new HttpRequest[responses.size()]);
    				addNativeResponses(respArr);
    				responses.clear();
    			}
    		}
    		try
    		{
    			// Responses can wait up to about 150 ms before delivery; the loop never exits, and
    			// an interrupt is printed and ignored.
    			Thread.sleep(150);
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    }
    
	//------------------------------------------------------------------------------
    public void startThread2()
    {
        start();
    }
	
	//------------------------------------------------------------------------------
    public static void sendRequest(String url, String method, byte[] data, int id)
    {
    	System.out.println("HttpThread.sendRequest()");
		// Each call creates a new request and starts it immediately; id is passed along unchanged.
		HttpRequest request = new HttpRequest(url, data, id, method);
		request.start();
    }
    
	//------------------------------------------------------------------------------
    public static void addResponse(HttpRequest response)
    {
    	synchronized(responseLock)
    	{
    		responses.add(response);
    	}    	
    }
}
