/*
 * Drives HttpThread and AsynchronousHttpClient against a local FacebookService serving files from
 * a temporary folder, then reads the engine calls App records. One-shot GET and POST requests each
 * get one addNativeResponses call keyed by their request id. Streamed reads announce each chunk
 * with a NativeSetAvailableBytes call, drained by GetBytes, and a negative size ends the stream.
 */
package com.solderel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FacebookService;

@RunWith(RobolectricTestRunner.class)
public class HttpTest
{
    /**
     * Static, so it outlives one run of the test method and keeps HttpThread from being started
     * twice.
     */
    private static boolean sThreadStarted = false;

    /**
     * Serves 'hello' with 11 bytes, 'empty' with none and 'big' with 20000 zero bytes; 'missing'
     * is never written, so asking for it is a failed lookup.
     */
    static FacebookService server() throws Exception
    {
        File folder = Files.createTempDirectory("http").toFile();
        Files.write(new File(folder, "hello").toPath(), "hello world".getBytes());
        Files.write(new File(folder, "empty").toPath(), new byte[0]);
        Files.write(new File(folder, "big").toPath(), new byte[20000]);
        return new FacebookService(folder);
    }

    @Test
    public void requestsGetAndPostAndTheirAnswersReachTheEngine() throws Exception
    {
        App.start();
        if (!sThreadStarted)
            new HttpThread().startThread2();
        sThreadStarted = true;
        FacebookService server = server();
        HttpThread.sendRequest(server.url() + "hello", "GET", null, 11);
        // length=11 is the byte count of 'hello world'.
        assertEquals("addNativeResponses id=11 returnCode=0 length=11 body=hello world", App.await("addNativeResponses id=11 "));
        HttpThread.sendRequest(server.url() + "hello", "POST", "score=42&name=ace".getBytes(), 12);
        assertEquals("addNativeResponses id=12 returnCode=0 length=11 body=hello world", App.await("addNativeResponses id=12 "));
        // The server logs the form fields as name then score, not in the order they were sent.
        assertTrue(server.requests().contains("POST hello {name=ace, score=42}"));
        HttpThread.sendRequest(server.url() + "big", "GET", null, 16);
        assertTrue(App.await("addNativeResponses id=16 ").startsWith("addNativeResponses id=16 returnCode=0 length=20000 "));
        HttpThread.sendRequest(server.url() + "empty", "GET", null, 13);
        HttpThread.sendRequest(server.url() + "missing", "GET", null, 14);
        HttpThread.sendRequest("http://127.0.0.1:1/hello", "GET", null, 15);
        // An empty body, a missing file and a refused connection on port 1 all come back as
        // returnCode=1 with no body, so here an empty answer looks like a failure.
        for (int id = 13; id <= 15; id++)
            assertEquals("addNativeResponses id=" + id + " returnCode=1 length=0 body=", App.await("addNativeResponses id=" + id + " "));
        server.stop();
    }

    @Test
    public void streamingHandsEachChunkToTheEngineThenEndsOrFails() throws Exception
    {
        App.start();
        FacebookService server = server();
        AsynchronousHttpClient client = new AsynchronousHttpClient(server.url() + "hello", 4, 77L);
        client.start();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int chunk = 1; ; chunk++)
        {
            // Takes the chunk-th NativeSetAvailableBytes call for handle 77; its last word is the
            // size now available.
            String call = App.await("NativeSetAvailableBytes 77 ", chunk).get(chunk - 1);
            int size = Integer.parseInt(call.substring(call.lastIndexOf(' ') + 1));
            // -1 is the normal end of the stream; any other negative size fails the test.
            if (size < 0)
            {
                assertEquals(-1, size);
                break;
            }
            byte[] bytes = new byte[size];
            client.GetBytes(bytes);
            body.write(bytes);
        }
        assertEquals("hello world", body.toString());
        new AsynchronousHttpClient("http://127.0.0.1:1/hello", 4, 78L).start();
        // A refused connection is reported as a single size of -2 instead of chunks.
        assertEquals("NativeSetAvailableBytes 78 -2", App.await("NativeSetAvailableBytes 78 "));
        server.stop();
    }
}
