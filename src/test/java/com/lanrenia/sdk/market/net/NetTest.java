/*
 * Runs the net helpers AsyncHttpHelper and HttpRequest against a JDK HttpServer on the loopback
 * address, and checks URLUtil's string conversions. The server records each request in received
 * and replies "reply", with status 404 for /missing. The callback records each response or
 * failure, prefixed by whether it ran on the main looper, and awaitResult takes the oldest entry.
 * Every call is followed by one awaitResult, so results hold at most one entry at a time. Stopping
 * the server partway through a test exercises the connection-failure path.
 */
package com.lanrenia.sdk.market.net;

import static com.lanrenia.sdk.market.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * net/ against a server on this machine, and URLUtil's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
    private HttpServer server;
    private String base;
    /** Each request as "METHOD uri content-type\nbody". */
    private final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * Callback outcomes in arrival order, each one "main ..." or "other ...".
     */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Compares the current looper with the main one, so any expected "main" proves that the helper
     * posted its callback back to the main thread.
     */
    private final Callback callback = new Callback() {
        @Override
        public void onResponse(String url, Object response) {
            results.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + response);
        }

        @Override
        public void onFailure(String url, Throwable e) {
            results.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "other ") + "failure");
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The body is read in full before replying; a GET has no Content-Type, so getFirst
            // yields null and the record shows "null".
            byte[] body = exchange.getRequestBody().readAllBytes();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + new String(body, StandardCharsets.UTF_8));
            byte[] reply = "reply".getBytes(StandardCharsets.UTF_8);
            // /missing gets the same "reply" body as any other path with only the status changed,
            // so a failure there proves the helpers judge by status, not by body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * waitFor polls until an outcome exists; remove(0) takes the oldest so that outcomes stay
     * matched to calls.
     */
    private String awaitResult() throws InterruptedException {
        waitFor(() -> !results.isEmpty());
        return results.remove(0);
    }

    @Test
    public void asyncGetAndPostFormReplyOnTheMainThread() throws Exception {
        // LinkedHashMap fixes insertion order, so the query and form body come out "a=1&b=2"; the
        // Integer 2 is written as its text.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", 2);
        AsyncHttpHelper.get(base + "/plain", callback);
        assertEquals("main reply", awaitResult());
        assertEquals("GET /plain null\n", received.get(0));
        AsyncHttpHelper.get(base + "/query", params, callback);
        assertEquals("main reply", awaitResult());
        // With params, get appends them as a query after '?'.
        assertEquals("GET /query?a=1&b=2 null\n", received.get(1));
        AsyncHttpHelper.postForm(base + "/form", params, callback);
        assertEquals("main reply", awaitResult());
        assertEquals("POST /form application/x-www-form-urlencoded\na=1&b=2", received.get(2));

        AsyncHttpHelper.get(base + "/missing", callback);
        assertEquals("main failure", awaitResult());
        AsyncHttpHelper.postForm(base + "/missing", params, callback);
        assertEquals("main failure", awaitResult());
        // The server is down, so the connection is refused, and this also reports failure on the
        // main thread.
        server.stop(0);
        AsyncHttpHelper.get(base + "/plain", callback);
        assertEquals("main failure", awaitResult());
    }

    @Test
    public void postJsonDownloadAndUpload() throws Exception {
        // HashMap order is unspecified, so the body is compared with map2JSON of the same map
        // instead of a literal.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", "u1");
        params.put("n", 3);
        new HttpRequest().postJSON(base + "/json", params, callback);
        assertEquals("main reply", awaitResult());
        String[] json = received.get(0).split("\n", 2);
        assertEquals("POST /json application/json", json[0]);
        assertEquals(URLUtil.map2JSON(params), json[1]);

        File saved = File.createTempFile("download", ".txt");
        // On success, the response handed to the callback is the saved path, and the file holds
        // the server's body.
        HttpRequest.downloadFile(base + "/file", saved.getPath(), callback);
        assertEquals("main " + saved.getPath(), awaitResult());
        assertEquals("reply", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        // Deleting the file first lets the check after the 404 download prove that no file is left
        // behind.
        saved.delete();
        HttpRequest.downloadFile(base + "/missing", saved.getPath(), callback);
        assertEquals("main failure", awaitResult());
        assertTrue(!saved.exists());

        File upload = File.createTempFile("upload", ".bin");
        Files.write(upload.toPath(), "file-bytes".getBytes(StandardCharsets.UTF_8));
        HashMap<String, String> extras = new HashMap<>();
        extras.put("k", "v");
        new HttpRequest().uploadFile(base + "/upload", upload.getPath(), extras, callback);
        assertEquals("main reply", awaitResult());
        String[] multipart = received.get(received.size() - 1).split("\n", 2);
        assertEquals("POST /upload multipart/form-data; boundary=*****", multipart[0]);
        // Sends a single part: both name and filename are the file's name, each extra is appended
        // as k="v" on the Content-Disposition line, and a closing boundary follows the raw bytes.
        assertEquals("--*****\r\nContent-Disposition: form-data; name=\"" + upload.getName() + "\"; filename=\""
                + upload.getName() + "\"; k=\"v\"\r\nContent-Type: application/octet-stream\r\n\r\nfile-bytes\r\n--*****--\r\n", multipart[1]);
        new HttpRequest().uploadFile(base + "/missing", upload.getPath(), extras, callback);
        assertEquals("main failure", awaitResult());
        server.stop(0);
        HttpRequest.downloadFile(base + "/file", saved.getPath(), callback);
        assertEquals("main failure", awaitResult());
        new HttpRequest().uploadFile(base + "/upload", upload.getPath(), extras, callback);
        assertEquals("main failure", awaitResult());
        upload.delete();
    }

    @Test
    public void urlUtilRules() throws Exception {
        // encode turns a space into '+', '&' into %26, and non-ASCII into percent-encoded UTF-8
        // bytes; decode reverses it.
        assertEquals("a+b%26%E4%BD%A0", URLUtil.encode("a b&你"));
        assertEquals("a b&你", URLUtil.decode("a+b%26%E4%BD%A0"));
        // getPath answers only the last path segment, without the query.
        assertEquals("login", URLUtil.getPath("http://h/api/user/login?x=1"));

        Map<String, Object> map = new LinkedHashMap<>();
        // An empty map gives null, not an empty string.
        assertNull(URLUtil.map2Form(map));
        assertNull(URLUtil.map2get(map));
        map.put("a", "1");
        map.put("b", "x y");
        // Values are not encoded: "x y" keeps its space; map2get only adds the leading '?'.
        assertEquals("a=1&b=x y", URLUtil.map2Form(map));
        assertEquals("?a=1&b=x y", URLUtil.map2get(map));
        assertEquals("x y", new JSONObject(URLUtil.map2JSON(map)).getString("b"));

        // Takes alternating keys and values.
        assertEquals("a=1&b=2", URLUtil.string2Get("a", "1", "b", "2"));
        // Both an empty list and an odd-length list throw ClassCastException with "params not
        // complete".
        for (String[] bad : new String[][]{{}, {"a", "1", "b"}}) {
            try {
                URLUtil.string2Get(bad);
                fail();
            } catch (ClassCastException expected) {
                assertEquals("params not complete", expected.getMessage());
            }
        }

        // Only the part after '?' is parsed; a TreeMap sorts the keys so the expected text is
        // fixed.
        assertEquals("{a=1, b=2}", new java.util.TreeMap<>(URLUtil.url2Map("x?a=1&b=2")).toString());
        assertEquals("{a=1}", URLUtil.url2Map("a=1").toString());
        // A pair with a second '=' keeps only the text up to it, so "a=1=2" gives a=1.
        assertEquals("{a=1}", URLUtil.url2Map("x?a=1=2").toString());
        // A pair without '=' ("b") is dropped, and the pairs around it are kept.
        assertEquals("{a=1}", URLUtil.url2Map("x?a=1&b&c=3").toString());
    }
}
