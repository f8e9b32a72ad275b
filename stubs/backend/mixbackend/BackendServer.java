package mixbackend;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the SDK's backend, a game server that can't be had here. It serves the paths of
 * RemoteAPIs on this machine and answers the JSON the SDK reads ({"code", "msg", "data"}):
 * <ul>
 * <li>appInit, loginValidate, createOrder and queryOrder carry the SDK's AES "data", decoded and
 * checked with the game key; loginValidate answers the uid and a user name when the request carries
 * uid and accessToken, else code -1; createOrder answers a new orderId; queryOrder is a billing
 * stand-in and answers every order unpaid (-104).</li>
 * <li>the CPS reports carry a "sign", checked with the game key over the fields the SDK signs;
 * reportEvent answers deviceFlag / uidFlag 1 the first time it sees a device / uid, else 0.</li>
 * </ul>
 * A bad sign or undecodable data answers code -1. It runs on a plain ServerSocket: the SDK sends the
 * CPS values unencoded, so a request line may hold raw UTF-8 (a Chinese user name), which the JDK's
 * com.sun.net.httpserver refuses with 400.
 * <p>
 * Run: {@code mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=mixbackend.BackendServer -Dexec.arguments=8080} (the game key is read from
 * src/main/assets/mix_sdk_config.properties).
 */
public class BackendServer implements Runnable {

    /**
     * One path's answer to the request's query parameters.
     */
    public interface Route {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    /** Every request received and its answer, as "path?query -> answer". */
    public final List<String> exchanges = new CopyOnWriteArrayList<>();
    /** The answers by path. */
    public final Map<String, Route> routes = new ConcurrentHashMap<>();

    private final ServerSocket serverSocket;
    private final String gameKey;
    private final Set<String> devices = ConcurrentHashMap.newKeySet();
    private final Set<String> uids = ConcurrentHashMap.newKeySet();
    private final AtomicLong orders = new AtomicLong();

    public BackendServer(int port, String gameKey) throws IOException {
        this.gameKey = gameKey;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        routes.put("/api/app/init", p -> {
            decode(p);
            return ok(new JSONObject());
        });
        routes.put("/api/user/loginValidate", p -> {
            JSONObject data = decode(p);
            if (!data.has("uid") || !data.has("accessToken")) {
                return answer(-1, "uid or accessToken missing", null);
            }
            String uid = data.getString("uid");
            return ok(new JSONObject().put("uid", uid).put("username", "player_" + uid));
        });
        routes.put("/api/order/create", p -> {
            decode(p);
            return ok(new JSONObject().put("orderId", "MIX" + System.currentTimeMillis() + orders.incrementAndGet()));
        });
        routes.put("/api/order/query", p -> {
            decode(p);
            return answer(-104, "订单未支付", null);
        });
        routes.put("/cps/install", p -> checkSign(p, "sdkVersion", "loginType", "markType"));
        routes.put("/cps/login", p -> checkSign(p, "sdk_version", "loginType"));
        routes.put("/cps/pay", p -> checkSign(p, "loginType", "markType", "payType", "sdk_version", "login_phone"));
        routes.put("/cps/roleInfo", p -> checkSign(p));
        routes.put("/cps/reportEvent", p -> {
            checkSign(p, "role_name", "role_id", "server_name", "server_id", "uid");
            String uid = p.getOrDefault("uid", "");
            return ok(new JSONObject()
                    .put("deviceFlag", devices.add(p.get("device")) ? 1 : 0)
                    .put("uidFlag", !uid.isEmpty() && uids.add(uid) ? 1 : 0));
        });
        Thread thread = new Thread(this, "backend-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/mix_sdk_config.properties")) {
            config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                config.getProperty("game_key"));
        System.out.println("backend stand-in at " + server.baseUrl());
        Thread.currentThread().join();
    }

    /** The base address, ending in "/", for RemoteAPIs. */
    public String baseUrl() {
        return "http://localhost:" + serverSocket.getLocalPort() + "/";
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException | JSONException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException, JSONException {
        InputStream in = socket.getInputStream();
        String[] requestLine = readLine(in).split(" ");
        while (!readLine(in).isEmpty()) {
            // headers are not needed: every path takes its parameters from the query
        }
        String target = requestLine.length > 1 ? requestLine[1] : "/";
        int q = target.indexOf('?');
        Route route = routes.get(q < 0 ? target : target.substring(0, q));
        int status = route == null ? 404 : 200;
        String body = "";
        if (route != null) {
            Map<String, String> params = new HashMap<>();
            for (String pair : q < 0 ? new String[0] : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
            try {
                body = route.answer(params).toString();
            } catch (Exception e) {
                body = answer(-1, "bad request: " + e.getMessage(), null).toString();
            }
        }
        exchanges.add(target + " -> " + body);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found")
                + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static JSONObject answer(int code, String msg, Object data) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg).put("data", data == null ? "" : data);
    }

    private static JSONObject ok(Object data) throws JSONException {
        return answer(1, "success", data);
    }

    /** The request's "data", AES-decoded with the game key: the SDK's fields as JSON. */
    private JSONObject decode(Map<String, String> params) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(md5(gameKey), "AES"));
        byte[] plain = cipher.doFinal(Base64.getUrlDecoder().decode(params.get("data")));
        JSONObject data = new JSONObject(new String(plain, StandardCharsets.UTF_8));
        if (!data.getString("appId").equals(params.get("appId"))) {
            throw new IllegalArgumentException("appId differs from data");
        }
        return data;
    }

    /** Checks "sign" over every parameter but the unsigned ones; answers success when it holds. */
    private JSONObject checkSign(Map<String, String> params, String... unsigned) throws Exception {
        Map<String, String> signed = new TreeMap<>(params);
        signed.keySet().removeAll(Arrays.asList(unsigned));
        String sign = signed.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(text.append("key=").append(gameKey).toString())) {
            hex.append(String.format("%02x", b));
        }
        if (!hex.toString().equals(sign)) {
            throw new IllegalArgumentException("sign error");
        }
        return ok("");
    }

    private static byte[] md5(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }
}
