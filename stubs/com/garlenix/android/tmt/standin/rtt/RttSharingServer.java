// Stand-in for the hosted live-sharing backend that rtt.RealTimeSharer talks to, which can't be had here:
// a small HTTP + JSON server on 127.0.0.1 (a free port) that keeps in memory, per share token, the token's
// metadata, the published locations and POIs and the uploaded POI photos, and answers the queries from
// what was stored. start() returns its base URL: put it into the app's "rtt_server_url" setting (a default
// preference of that name overrides the string resource). The API is the one RealTimeSharer documents.
package com.garlenix.android.tmt.standin.rtt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RttSharingServer {

    /** What is stored for one share token. */
    private static class Share {
        JsonObject token;
        final JsonArray locations = new JsonArray();
        final JsonArray pois = new JsonArray();
        final List<byte[]> photos = new ArrayList<>();
    }

    private final Map<String, Share> mShares = new LinkedHashMap<>();
    private HttpServer mServer;

    /** Starts listening on 127.0.0.1 at a free port; returns the base URL ("http://127.0.0.1:PORT/"). */
    public synchronized String start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            // the decoded path: tokens[/{token}[/locations|pois|photos[/{n}]]] or users/{uid}/tokens
            String[] p = ex.getRequestURI().getPath().substring(1).split("/");
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                if (p.length == 3 && p[0].equals("users") && p[2].equals("tokens") && method.equals("GET")) {
                    JsonArray tokens = new JsonArray();
                    for (Share share : mShares.values()) {
                        JsonElement uid = share.token.get("userId");
                        if (uid != null && uid.getAsString().equals(p[1])) {
                            tokens.add(share.token);
                        }
                    }
                    reply(ex, 200, tokens);
                    return;
                }
                if (!p[0].equals("tokens")) {
                    reply(ex, 404, null);
                    return;
                }
                if (p.length == 1 && method.equals("POST")) {
                    // a new share, or new metadata for a known one (its data stays)
                    JsonObject token = parse(body).getAsJsonObject();
                    mShares.computeIfAbsent(token.get("shareToken").getAsString(), k -> new Share()).token = token;
                    reply(ex, 201, token);
                    return;
                }
                Share share = p.length > 1 ? mShares.get(p[1]) : null;
                String part = p.length > 2 ? p[2] : "";
                if (share == null) {
                    reply(ex, 404, null);
                } else if (p.length == 2 && method.equals("GET")) {
                    reply(ex, 200, share.token);
                } else if (p.length == 2 && method.equals("PUT")) {
                    share.token = parse(body).getAsJsonObject();
                    reply(ex, 200, share.token);
                } else if (p.length == 2 && method.equals("DELETE")) {
                    mShares.remove(p[1]);
                    reply(ex, 204, null);
                } else if (p.length == 3 && (part.equals("locations") || part.equals("pois"))) {
                    JsonArray list = part.equals("locations") ? share.locations : share.pois;
                    if (method.equals("POST")) {
                        list.add(parse(body));
                        reply(ex, 201, null);
                    } else {
                        reply(ex, 200, list);
                    }
                } else if (p.length == 3 && part.equals("photos") && method.equals("POST")) {
                    share.photos.add(body);
                    JsonObject answer = new JsonObject();
                    answer.addProperty("url", "http://127.0.0.1:" + mServer.getAddress().getPort()
                            + ex.getRequestURI().getRawPath() + "/" + (share.photos.size() - 1));
                    reply(ex, 201, answer);
                } else if (p.length == 4 && part.equals("photos") && method.equals("GET")
                        && Integer.parseInt(p[3]) < share.photos.size()) {
                    byte[] photo = share.photos.get(Integer.parseInt(p[3]));
                    ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                    ex.sendResponseHeaders(200, photo.length);
                    try (OutputStream os = ex.getResponseBody()) {
                        os.write(photo);
                    }
                } else {
                    reply(ex, 404, null);
                }
            }
        } catch (RuntimeException e) {
            reply(ex, 400, null);
        }
    }

    private static JsonElement parse(byte[] body) {
        return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, JsonElement json) throws IOException {
        if (json == null) {
            ex.sendResponseHeaders(code, -1);
            ex.close();
            return;
        }
        byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
