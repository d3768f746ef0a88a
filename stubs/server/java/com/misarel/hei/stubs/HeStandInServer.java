package com.misarel.hei.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN, not the real services: one small in-memory HTTP server on loopback that replaces the
 * account server ("user center", StandInUserCenter), the real-name server ("cert", StandInCube) and
 * the data-collection server ("dc"). Its port, iv and secret come from src/main/assets/he_config.properties.
 * <p>
 * Wire contract: POST &lt;user center&gt;/&lt;method&gt; with the parameter JSON AES-CBC encrypted
 * (Base64), POST &lt;cert&gt;/&lt;method&gt; with plain JSON, POST &lt;dc&gt; with one event as JSON;
 * the answer is {"code":0,"data":{...}} or {"code":N,"msg":"..."} on failure.
 */
public class HeStandInServer {
    public static final String CONFIG_FILE = "src/main/assets/he_config.properties";
    /** failure code of a request the server can't read */
    public static final int CODE_SDK_ERROR = 47;

    private static HeStandInServer running;

    private final HttpServer server;
    public final HeStandInHttp http;
    private final byte[] iv;
    private final byte[] secret;
    private final StandInUserCenter userCenter;
    private final StandInCube cube = new StandInCube();
    private final List<JSONObject> dcEvents = new ArrayList<>();

    private HeStandInServer(Properties config) throws IOException {
        iv = config.getProperty("gsp_iv").getBytes(StandardCharsets.UTF_8);
        secret = config.getProperty("gsp_secret").getBytes(StandardCharsets.UTF_8);
        userCenter = new StandInUserCenter(config.getProperty("gsp_app_id"));
        URI userCenterUrl = URI.create(config.getProperty("gsp_user_center_url"));
        String certPath = URI.create(config.getProperty("gsp_cert_url")).getPath();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), userCenterUrl.getPort()), 0);
        server.createContext(userCenterUrl.getPath() + "/", exchange -> handle(exchange, userCenterUrl.getPath().length() + 1, true));
        server.createContext(certPath + "/", exchange -> handle(exchange, certPath.length() + 1, false));
        server.createContext(URI.create(config.getProperty("gsp_dc_url")).getPath(), exchange -> {
            try {
                JSONObject event = new JSONObject(readBody(exchange));
                synchronized (dcEvents) {
                    dcEvents.add(event);
                }
                respond(exchange, success(new JSONObject()));
            } catch (Exception e) {
                respond(exchange, failure(CODE_SDK_ERROR, "bad event: " + e.getMessage()));
            }
        });
        http = new HeStandInHttp(server);
        server.start();
    }

    /** Starts the server on the configured port, once per process. */
    public static synchronized HeStandInServer start() {
        if (running == null) {
            try (InputStream in = new FileInputStream(CONFIG_FILE)) {
                Properties config = new Properties();
                config.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                running = new HeStandInServer(config);
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server could not start", e);
            }
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private void handle(HttpExchange exchange, int prefixLength, boolean encrypted) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(prefixLength);
        JSONObject answer;
        try {
            String body = readBody(exchange);
            JSONObject params = new JSONObject(encrypted ? decrypt(body) : body);
            System.out.println("[stand-in] " + method + " " + params);
            answer = encrypted ? userCenter.handle(method, params) : cube.handle(method, params);
        } catch (Exception e) {
            answer = failure(CODE_SDK_ERROR, "bad request: " + e.getMessage());
        }
        respond(exchange, answer);
    }

    private static void respond(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Whether this server issued the QR-login ticket to that WeChat app id. */
    public boolean issuedTicket(String ticket, String channelAppId) {
        synchronized (userCenter) {
            return channelAppId.equals(userCenter.tickets.get(ticket));
        }
    }

    /** The SMS code last "sent" to a phone ("86-13812345678"), or the e-mail code to "mail:source". */
    public String lastCode(String target) {
        return userCenter.lastCode(target);
    }

    /** Ends every login session on the server side. */
    public void revokeTokens() {
        userCenter.revokeTokens();
    }

    /** Adds play time to a minor's day. */
    public void play(String appId, String gameUserId, int seconds) {
        cube.play(appId, gameUserId, seconds);
    }

    /** Whether a verified game user is online, as the game's reports left it. */
    public boolean online(String appId, String gameUserId) {
        return cube.online(appId, gameUserId);
    }

    /** The events the data-collection server received so far. */
    public List<JSONObject> dcEvents() {
        synchronized (dcEvents) {
            return new ArrayList<>(dcEvents);
        }
    }

    static JSONObject success(JSONObject data) {
        try {
            return new JSONObject().put("code", 0).put("data", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject failure(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String body) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret, "AES"), new IvParameterSpec(iv));
        return new String(cipher.doFinal(Base64.getDecoder().decode(body.trim())), StandardCharsets.UTF_8);
    }

    static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
