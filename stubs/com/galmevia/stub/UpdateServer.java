// Stand-in for the app-update server that com.galmevia.util.SoftwareUpdateCheckTask asks
// (GET <airdisk.update.url>GetXml?customCode=..&versionCode=<installed version name>&..) and that
// SoftwareDownloadTask downloads the offered package from. JDK HttpServer on 127.0.0.1.
package com.galmevia.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
    private final HttpServer server;
    private volatile String versionName;
    private volatile String updateLog;
    private volatile boolean errorMode;
    private volatile String fileName = "update.apk";
    private volatile byte[] fileBytes;
    private volatile File file;

    /**
     * @param port        0 picks a free port (see {@link #getBaseUrl()})
     * @param versionName version offered, e.g. "1.0.3"; null offers nothing
     * @param updateLog   text shown as the update content
     */
    public UpdateServer(int port, String versionName, String updateLog) throws IOException {
        this.versionName = versionName;
        this.updateLog = updateLog;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/GetXml", this::check);
        server.createContext("/download/", this::download);
    }

    public void setVersion(String versionName, String updateLog) {
        this.versionName = versionName;
        this.updateLog = updateLog;
    }

    /** true: every check is answered with an error status */
    public void setErrorMode(boolean errorMode) {
        this.errorMode = errorMode;
    }

    public void setFile(String fileName, byte[] bytes) {
        this.fileName = fileName;
        this.fileBytes = bytes;
        this.file = null;
    }

    public void setFile(File file) {
        this.fileName = file.getName();
        this.file = file;
        this.fileBytes = null;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** value for the airdisk.update.url setting */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void check(HttpExchange ex) throws IOException {
        String installed = query(ex, "versionCode");
        JsonObject json = new JsonObject();
        if (errorMode) {
            json.addProperty("status", "error_server");
        } else if (versionName != null && installed != null && compare(versionName, installed) > 0) {
            json.addProperty("status", "success_fwUpgrade");
            json.addProperty("version", versionName);
            json.addProperty("updatecontent", updateLog == null ? "" : updateLog);
            json.addProperty("fwurl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/download/" + fileName);
        } else {
            json.addProperty("status", "error_version");
        }
        send(ex, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/download/".length());
        byte[] body = null;
        if (name.equals(fileName)) {
            body = file != null ? Files.readAllBytes(file.toPath()) : fileBytes;
        }
        if (body == null) {
            send(ex, 404, new byte[0]);
        } else {
            send(ex, 200, body);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String query(HttpExchange ex, String key) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) {
            return null;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(k, "UTF-8").equals(key)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    /** compares dotted versions by number: "1.0.10" > "1.0.9" */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0;
            int q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
