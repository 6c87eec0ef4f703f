// Stand-in for the plugin update service PluginUpdater asks: a JDK HttpServer on 127.0.0.1 over a
// folder of plugin files named <plugin>_<version>.apk, which it also serves under /files/.
package com.miui.zeus.pm.manager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PluginUpdateServer {
    private final HttpServer mServer;
    private final File mFolder;
    /** The parameters of the last update request. */
    public volatile Map<String, String> mLastParams;

    public PluginUpdateServer(File folder) throws IOException {
        mFolder = folder;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/update", this::update);
        mServer.createContext("/files/", exchange -> reply(exchange, Files.readAllBytes(
                new File(mFolder, exchange.getRequestURI().getPath().substring(7)).toPath())));
        mServer.start();
    }

    public String getUrl(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void update(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        mLastParams = params;
        String prefix = params.get("pln") + "_";
        String newest = null;
        long newestRank = rank(params.get("plv"));
        for (String name : mFolder.list()) {
            if (name.startsWith(prefix) && name.endsWith(".apk")) {
                String version = name.substring(prefix.length(), name.length() - 4);
                if (rank(version) > newestRank) {
                    newest = version;
                    newestRank = rank(version);
                }
            }
        }
        String answer = newest == null ? "{}" : "{\"url\":\"" + getUrl("/files/" + prefix + newest
                + ".apk") + "\",\"v\":\"" + newest + "\"}";
        reply(exchange, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static long rank(String version) {
        long rank = 0;
        for (String part : version.split("\\.")) {
            rank = rank * 100000 + Integer.parseInt(part);
        }
        return rank;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
