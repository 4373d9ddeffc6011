// Stand-in for the Facebook service (Graph and REST API), which is not rebuilt: a small HTTP server on
// 127.0.0.1 (a free port) that answers each Graph path, and each REST `method`, with the content of the file
// named after it in the folder it is given ('/' in a path becomes '_'), and an error JSON otherwise. It logs
// every request. point() aims the real SDK at it through Facebook's static GRAPH_BASE_URL and RESTSERVER_URL.
// Login and dialog pages are completed by the tests, through the dialog WebView's redirect.
package standin;

import com.facebook.android.Facebook;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FacebookService
{
    private static final Pattern PART = Pattern.compile("name=\"([^\"]+)\"\r\n\r\n([^\r]*)\r\n");

    private final File mFolder;
    private final HttpServer mServer;
    private final List<String> mRequests = new ArrayList<String>();

    public FacebookService(File aFolder) throws IOException
    {
        mFolder = aFolder;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::answer);
        mServer.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** Each request so far: HTTP method, path and parameters. */
    public synchronized List<String> requests()
    {
        return new ArrayList<String>(mRequests);
    }

    /** From now on the service is out of reach. */
    public void stop()
    {
        mServer.stop(0);
    }

    public void point() throws Exception
    {
        set("GRAPH_BASE_URL", url());
        set("RESTSERVER_URL", url() + "restserver.php");
    }

    private static void set(String aName, String aValue) throws Exception
    {
        Field field = Facebook.class.getDeclaredField(aName);
        field.setAccessible(true);
        field.set(null, aValue);
    }

    private void answer(HttpExchange aExchange) throws IOException
    {
        String body = new String(read(aExchange.getRequestBody()), "UTF-8");
        Map<String, String> params = new TreeMap<String, String>();
        parse(aExchange.getRequestURI().getRawQuery(), params);
        Matcher part = PART.matcher(body);
        if (part.find())
            for (part.reset(); part.find(); )
                params.put(part.group(1), part.group(2));
        else
            parse(body, params);
        String path = aExchange.getRequestURI().toString().split("\\?")[0].replaceAll("^/+", "");
        String name = path.equals("restserver.php") ? params.get("method") : path.replace('/', '_');
        synchronized (this)
        {
            mRequests.add(aExchange.getRequestMethod() + " " + path + " " + params);
        }
        File file = new File(mFolder, String.valueOf(name));
        byte[] answer = file.isFile() ? Files.readAllBytes(file.toPath())
                : ("{\"error\":{\"type\":\"GraphMethodException\",\"message\":\"Unsupported request " + name + "\"}}").getBytes("UTF-8");
        aExchange.sendResponseHeaders(file.isFile() ? 200 : 400, answer.length > 0 ? answer.length : -1);
        OutputStream out = aExchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static void parse(String aForm, Map<String, String> aParams) throws IOException
    {
        if (aForm == null || aForm.isEmpty())
            return;
        for (String pair : aForm.split("&"))
        {
            String[] kv = pair.split("=", 2);
            aParams.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] read(InputStream aIn) throws IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = aIn.read()) != -1; )
            bytes.write(b);
        return bytes.toByteArray();
    }
}
