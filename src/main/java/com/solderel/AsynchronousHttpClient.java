/*
 * Fetches a URL on its own thread and streams the response to native code one buffer at a time.
 * Each chunk is read into mResponseData and announced through SetAvailableBytes, which records the
 * count and forwards it to native code with the mpAvailableBytes handle. The thread then waits
 * until GetBytes copies the chunk out, resets the count to 0 and notifies it. A negative count
 * ends the transfer: -1 means the end of the stream and -2 means a failure or a timeout. finalize
 * passes the same handle to Dispose.
 */
package com.solderel;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class AsynchronousHttpClient extends Thread {

	private String mURL 				= null;
	private String mMethod 				= null;
	private byte[] mBodyData 			= null;
	private byte[] mResponseData 		= null;
	
	/**
	 * Number of bytes waiting in mResponseData. It is 0 once GetBytes has taken them, and negative
	 * once the transfer has ended.
	 */
	private int mResponseSize 			= 0;
	/**
	 * Opaque value passed unchanged to both native methods.
	 */
	private long mpAvailableBytes		= 0;
	
	private static final String TAG = "libjupiter-java-http";
	
	public AsynchronousHttpClient(String aURL, String aMethod, byte[] aBodyData, int aBufferSize, long apAvailableBytes) {
		mURL = aURL;
		mMethod = aMethod;
		mBodyData = aBodyData;
		// The buffer size caps each chunk, and the caller's buffer in GetBytes must be at least
		// this large.
		mResponseData = new byte[aBufferSize];
		mpAvailableBytes = apAvailableBytes;
	}
	
	public AsynchronousHttpClient(String aURL, int aBufferSize, long apAvailableBytes) {
		this(aURL, "GET", null, aBufferSize, apAvailableBytes); //default get method
	}

	@Override
	protected void finalize() throws Throwable {
		Dispose(mpAvailableBytes);
		super.finalize();
	}

	@Override
	public void run() {
		
		URL url;
		URLConnection urlConn = null;
		
		try {
			Log.v(TAG, "The URL = " + mURL);
			
			url = new URL(mURL);
			urlConn = url.openConnection();
		} catch (Exception e) {
			final StringWriter sw = new StringWriter();
		    final PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    Log.w(TAG, sw.toString());
		    //Something went wrong and we cannot recover
		    SetAvailableBytes(-2);
		    return;
		}

		try {
			BufferedInputStream in = null;
			
			// HttpsURLConnection extends HttpURLConnection, so it must be tested first. For any
			// other connection type, in stays null and the first read throws, which the catch
			// below reports as -2.
			if (urlConn instanceof HttpsURLConnection) {
				Log.v(TAG, "Instance of HttpsURLConnection");
				// POST needs a non-null mBodyData, because its length sets the fixed streaming
				// size.
				if (mMethod.equals("POST")) {
					((HttpsURLConnection)urlConn).setRequestMethod("POST");
					((HttpsURLConnection)urlConn).setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
					((HttpsURLConnection)urlConn).setDoOutput(true);
					((HttpsURLConnection)urlConn).setFixedLengthStreamingMode(mBodyData.length);
	
					OutputStream out = ((HttpsURLConnection)urlConn).getOutputStream();
					//write the body
					out.write(mBodyData);
					out.flush();
					out.close();
				}
				else if (mMethod.equals("GET")) {
					((HttpsURLConnection)urlConn).setRequestMethod("GET");
				}
				
				in = new BufferedInputStream(((HttpsURLConnection)urlConn).getInputStream(), mResponseData.length);
			}
			else if (urlConn instanceof HttpURLConnection) {
				Log.v(TAG, "Instance of HttpURLConnection");
				if (mMethod.equals("POST")) {
					((HttpURLConnection)urlConn).setRequestMethod("POST");
					((HttpURLConnection)urlConn).setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					((HttpURLConnection)urlConn).setDoOutput(true);
					((HttpURLConnection)urlConn).setFixedLengthStreamingMode(mBodyData.length);
	
					OutputStream out = ((HttpURLConnection)urlConn).getOutputStream();
					//write the body
					out.write(mBodyData);
					out.flush();
					out.close();
				}
				
				in = new BufferedInputStream(((HttpURLConnection)urlConn).getInputStream(), mResponseData.length);
			}
	
			// Read the response...
			int readAmount = 0;
			// Loops until the count goes negative, either -1 from end of stream or -2 from a
			// timeout or an error.
			while (mResponseSize >= 0) {
				// Get number of bytes read into the response buffer
				readAmount = in.read(mResponseData);
				if(readAmount > 0) {
					// Block here until the native side has consumed the bytes
					synchronized(this) {
						SetAvailableBytes(readAmount);
						// Setting the count and waiting happen under one monitor, so GetBytes
						// cannot run in between. wait releases the monitor so GetBytes can copy
						// the chunk and notify. If 10 s pass and the count is still positive, the
						// chunk was not taken and -2 ends the loop.
						this.wait(10000);
						
						//if it gets here and there are still bytes available we failed
						if(mResponseSize > 0) {
							SetAvailableBytes(-2);
						}
					}
				} else {
					// Otherwise, report what was read; a negative value ends the loop
					SetAvailableBytes(readAmount);
				}
			} //End while loop
			
			in.close();
		} catch ( Exception e ) {	
			final StringWriter sw = new StringWriter();
		    final PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    Log.w(TAG, sw.toString());
		    //Something went wrong and we cannot recover
		    SetAvailableBytes(-2);
		}finally {
			// The connection is disconnected on success and on failure alike.
			if (urlConn instanceof HttpsURLConnection) {
				((HttpsURLConnection)urlConn).disconnect();
			}
			else if (urlConn instanceof HttpURLConnection) {
				((HttpURLConnection)urlConn).disconnect();
			}
		}
	}
	
	/**
	 * Copies only when bytes are pending and aBuffer holds them all. For example, 512 pending
	 * bytes and a 256-byte buffer means no copy, so the count stays at 512 and the waiting thread
	 * reports -2 after its timeout. notify runs in every case.
	 */
	public synchronized void GetBytes(byte[] aBuffer) {
		try {
			int len = mResponseSize;
			if (len > 0 && aBuffer != null && aBuffer.length >= len) {
				System.arraycopy(mResponseData, 0, aBuffer, 0, len);
				mResponseSize = 0; // Reset the number of bytes
			}
		} catch (Exception e) {
			final StringWriter sw = new StringWriter();
		    final PrintWriter pw = new PrintWriter(sw);
		    e.printStackTrace(pw);
		    Log.w(TAG, sw.toString());
		} finally {
			this.notify();
		}
    }
	
	/**
	 * The Java count and the native value are updated together under the object's monitor.
	 */
	private synchronized void SetAvailableBytes(int aAvailableBytes) {
		mResponseSize = aAvailableBytes;
		NativeSetAvailableBytes(mpAvailableBytes, aAvailableBytes);
	}
	private native void NativeSetAvailableBytes(long apAvailableBytes, int aAvailableBytes);
	
	private native void Dispose(long apAvailableBytes); //called on finalisation
}
