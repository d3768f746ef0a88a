package com.misarel.hei.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN, not a real service: plain HTTP endpoints on the stand-in server's port, in place of the
 * host of the game's update package and of a web API that the SDK's Volley requests call.
 * <ul>
 * <li>GET /download/&lt;name&gt;: the file published under that name, 404 if there is none. It honours
 * "Range: bytes=a-" / "bytes=a-b" (206) so a paused download continues, and sends 8 KB every 25 ms,
 * like a slow network, from a thread of its own so the server keeps answering.</li>
 * <li>/echo: 200 with JSON {"method","query","form","headers"} of the request (header names in lower
 * case) and the response header X-Echo-Method.</li>
 * </ul>
 */
public class HeStandInHttp {
    private static final int PIECE = 8 * 1024;
    private static final int PACE_MS = 25;

    private final HttpServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    HeStandInHttp(HttpServer server) {
        this.server = server;
        server.createContext("/download/", this::download);
        server.createContext("/echo", this::echo);
    }

    /** Serves the content at /download/&lt;name&gt; and returns that address. */
    public String publish(String name, byte[] content) {
        files.put(name, content);
        return url("/download/" + name);
    }

    public String url(String path) {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + path;
    }

    private void download(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath().substring("/download/".length()));
        if (file == null) {
            send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int from = 0;
        int to = file.length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(Arrays.hashCode(file)) + "\"");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            to = bounds[1].isEmpty() ? to : Math.min(to, Integer.parseInt(bounds[1]));
            if (from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
                send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
            exchange.sendResponseHeaders(206, to - from + 1);
        } else {
            exchange.sendResponseHeaders(200, file.length);
        }
        int start = from;
        int end = to + 1;
        Thread sender = new Thread(() -> {
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = start; i < end; i += PIECE) {
                    out.write(file, i, Math.min(PIECE, end - i));
                    out.flush();
                    Thread.sleep(PACE_MS);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away (a paused download)
                exchange.close();
            }
        }, "stand-in download");
        sender.setDaemon(true);
        sender.start();
    }

    private void echo(HttpExchange exchange) throws IOException {
        JSONObject answer = new JSONObject();
        try {
            answer.put("method", exchange.getRequestMethod());
            answer.put("query", form(exchange.getRequestURI().getRawQuery()));
            answer.put("form", form(HeStandInServer.readBody(exchange)));
            JSONObject headers = new JSONObject();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.ROOT), String.join(",", header.getValue()));
            }
            answer.put("headers", headers);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("X-Echo-Method", exchange.getRequestMethod());
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject form(String encoded) throws JSONException {
        JSONObject fields = new JSONObject();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.put(decode(keyValue[0]), keyValue.length > 1 ? decode(keyValue[1]) : "");
            }
        }
        return fields;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
