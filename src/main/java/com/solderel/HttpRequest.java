/*
 * Performs one HTTP GET or POST on its own thread and reports the outcome to HttpThread. The
 * constructor records the URL, body, id and method. run() opens the connection and sends a POST
 * body as form-encoded data. It reads the whole response into responseData, then hands itself to
 * HttpThread.addResponse exactly once on every path. returnCode is 0 on success and 1 on a failure
 * or an empty body.
 */
package com.solderel;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

public class HttpRequest extends Thread
{
	static {
		// Loads the native library when the class is first used, before the native methods below
		// are called.
		System.loadLibrary("SpaceShooter");
	};

	URL url;
	/**
	 * returnCode starts at 0 and becomes 1 on any failure. responseDataLength is the byte count of
	 * responseData.
	 */
	int id, returnCode, responseDataLength;
	String requestMethod;
	byte[] requestData, responseData;

	public HttpRequest(String url, byte[] requestData, int id, String requestMethod)
	{
		this.requestData = requestData;
		this.id = id;
		this.requestMethod = requestMethod;
		this.returnCode = 0;
		this.responseDataLength = 0;
		// A malformed URL leaves url null. run() then fails at openConnection and hands HttpThread
		// a failure.
		try	{
			this.url = new URL(url);
			System.out.println("HttpRequest::HttpRequest() id -> " + id + " url -> " + url);
		}
		catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	@Override
	public void run()
	{
		System.out.println("HttpRequest.run()");
		URLConnection connection;
		try {
			connection = url.openConnection();
		} catch (Exception ex) {
			ex.printStackTrace();
			returnCode = 1;
			// This path sits outside the later try, so it reports here itself before returning.
			HttpThread.addResponse(this);
			return;
		}
		try {
			if(requestMethod.equals("POST")) {
				((HttpURLConnection) connection).setRequestMethod("POST");
				((HttpURLConnection) connection).setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	
				((HttpURLConnection) connection).setDoOutput(true); 
	            ((HttpURLConnection) connection).setFixedLengthStreamingMode(this.requestData.length);
				System.out.println("HttpRequest requestData.capacity() -> " + this.requestData.length);
				OutputStream out = ((HttpURLConnection) connection).getOutputStream();
				StringBuffer str = new StringBuffer();
				for (int i = 0; i < requestData.length; i++) {
					str.append((int) requestData[i] + ", ");
				}
				System.out.println("HttpRequest sent -> " + str.toString());
				out.write(this.requestData);
				out.flush();
				out.close();
			} else if(requestMethod.equals("GET")) {
				((HttpURLConnection) connection).setRequestMethod("GET");
			}
			BufferedInputStream in = new BufferedInputStream(((HttpURLConnection) connection).getInputStream());
			int responseSize = 0;
			// Marking with Integer.MAX_VALUE lets the stream be counted byte by byte and then
			// reset, so the buffer is sized exactly. A 3-byte body gives a 3-byte array.
			in.mark(Integer.MAX_VALUE); // literaly mark the head of the stream, allow to roll back up to that point whatever the body's size
			while(in.read() != -1) {
				responseSize++;
			}
			System.out.println("HttpRequest read buffer -> " + responseSize + " bytes.");
			if(responseSize > 0) {
				in.reset();
				responseData = new byte[responseSize];
				responseDataLength = responseSize;
				in.read(responseData);
			} else {
				// An empty body counts as a failure.
				returnCode = 1;
			}
			in.close();
		}
		 
		catch (Exception e) {
			e.printStackTrace();
			returnCode = 1;
			return;
		} finally	{
			// Runs after both success and the catch, so HttpThread gets the request once with its
			// final returnCode.
			HttpThread.addResponse(this);
			((HttpURLConnection) connection).disconnect();
		}
	}
   
    public static native ByteBuffer nativeAlloc(int aSize);
    public static native void nativeDealloc(Object aObject);

}
