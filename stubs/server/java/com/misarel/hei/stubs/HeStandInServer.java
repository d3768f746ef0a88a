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
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN, not the real service: one small in-memory HTTP server on loopback that replaces the
 * account server ("user center"). Its port, iv and secret come from src/main/assets/he_config.properties.
 * <p>
 * Wire contract: POST &lt;user center&gt;/&lt;method&gt; with the parameter JSON AES-CBC encrypted
 * (Base64); the answer is {"code":0,"data":{...}} or {"code":N,"msg":"..."} on failure.
 */
public class HeStandInServer {
    public static final String CONFIG_FILE = "src/main/assets/he_config.properties";
    /** failure codes shared with the SDK's toasts */
    public static final int CODE_SDK_ERROR = 47;

    private static HeStandInServer running;

    private final HttpServer server;
    public final HeStandInHttp http;
    private final byte[] iv;
    private final byte[] secret;
    private final Map<String, String> tickets = new HashMap<>();

    private HeStandInServer(Properties config) throws IOException {
        iv = config.getProperty("gsp_iv").getBytes(StandardCharsets.UTF_8);
        secret = config.getProperty("gsp_secret").getBytes(StandardCharsets.UTF_8);
        URI userCenter = URI.create(config.getProperty("gsp_user_center_url"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), userCenter.getPort()), 0);
        server.createContext(userCenter.getPath() + "/", exchange -> handle(exchange, userCenter.getPath().length() + 1));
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

    private void handle(HttpExchange exchange, int prefixLength) throws IOException {
        String method = exchange.getRequestURI().getPath().substring(prefixLength);
        JSONObject answer;
        try {
            JSONObject params = new JSONObject(decrypt(readBody(exchange)));
            System.out.println("[stand-in] " + method + " " + params);
            answer = userCenter(method, params);
        } catch (Exception e) {
            answer = failure(CODE_SDK_ERROR, "bad request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject userCenter(String method, JSONObject p) throws Exception {
        switch (method) {
            case "getChannelInfo":
                if (!"wechat".equals(p.optString("channelName")) || p.optString("channelAppId").isEmpty()) {
                    return failure(CODE_SDK_ERROR, "unknown channel app");
                }
                String ticket = UUID.randomUUID().toString().replace("-", "");
                tickets.put(ticket, p.optString("channelAppId"));
                return success(new JSONObject().put("sdkTicket", ticket));
            default:
                return failure(CODE_SDK_ERROR, "unknown method " + method);
        }
    }

    /** Whether this server issued the QR-login ticket to that WeChat app id. */
    public synchronized boolean issuedTicket(String ticket, String channelAppId) {
        return channelAppId.equals(tickets.get(ticket));
    }

    private static JSONObject success(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static JSONObject failure(int code, String msg) {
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

    private static String readBody(HttpExchange exchange) throws IOException {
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
