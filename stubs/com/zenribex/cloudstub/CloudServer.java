// Stand-in of the maker's cloud service for this build: bc code <-> uuid lookups, device info by
// bc code, shared-link temp data and the PC/TV QR-login meeting point, served over HTTP on
// 127.0.0.1 (the app finds it through the setting airdisk.cloud.url). State is kept in memory.
package com.zenribex.cloudstub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Endpoints (GET unless said):
 * <pre>
 * device/bc?uuid=U        {"error_code":0,"data":{"BC":{"bcCode":"..."}}}
 * device/uuid?bc=B        {"error_code":0,"data":{"uuid":"..."}}
 * device/info?bc=B        {"error_code":0,"data":{"mac","name","model","license","isOnLine"}}
 * POST tempdata/set       body {"value":"..."} -> {"errorCode":0,"data":{"code":"..."}}
 * tempdata/get?code=C     {"errorCode":0,"data":{"value":"..."}}
 * pcauth/create?platform=P&os=O  {"errorCode":0,"session","authUrl","expectTime":120}
 * pcauth/poll?session=S   {"errorCode":0,"authCode":"<code or empty>"}
 * POST pcauth/auth        body {"authUrl","authCode"} -> {"errorCode":0}
 * </pre>
 * Unknown devices, codes and sessions give error codes other than 0. The devices it knows are
 * those given to registerDevice, and the stand-in disk described by the state file
 * .airdisk-state.properties in the folder named by airdisk.disk.dir (keys mac, name, model, uuid,
 * remote, bcCode; the disk is online while its folder exists and remote is not false).
 */
public class CloudServer {

    /** Seconds a login QR session lasts. */
    public volatile int expectTime = 120;
    public static final long TEMP_DATA_LIFETIME_MS = 24L * 3600 * 1000;

    public static class Device {
        public String bcCode;
        public String uuid;
        public String mac;
        public String name;
        public String model;
        public boolean online;
    }

    private static class Session {
        String authUrl;
        volatile String authCode = "";
        long expires;
    }

    private static class TempData {
        String value;
        long expires;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Device> devices = new ConcurrentHashMap<>();
    private final Map<String, TempData> tempData = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private HttpServer server;
    private int port;

    public void registerDevice(String bcCode, String uuid, String mac, String name, String model, boolean online) {
        Device d = new Device();
        d.bcCode = bcCode;
        d.uuid = uuid;
        d.mac = mac;
        d.name = name;
        d.model = model;
        d.online = online;
        devices.put(bcCode, d);
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The port listened on (useful after start(0)). */
    public int getPort() {
        return port;
    }

    // ---- devices ----

    /** The stand-in disk as its state file describes it, or null when its folder is missing. */
    static Device diskDevice() {
        File dir = new File(System.getProperty("airdisk.disk.dir",
                new File(System.getProperty("java.io.tmpdir"), "airdisk-disk").getPath()));
        if (!dir.isDirectory()) return null;
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, ".airdisk-state.properties"))) {
            p.load(in);
        } catch (IOException e) {
            // no state file: the disk's defaults
        }
        Device d = new Device();
        d.mac = p.getProperty("mac", "00:11:22:33:44:55");
        String macHex = d.mac.replace(":", "").toUpperCase(Locale.ROOT);
        d.uuid = p.getProperty("uuid", "AIRDISK" + macHex);
        d.bcCode = p.getProperty("bcCode", "BC" + macHex + "01");
        d.name = p.getProperty("name", "AirDisk");
        d.model = p.getProperty("model", "AirDisk-HDD");
        d.online = !"false".equals(p.getProperty("remote"));
        return d;
    }

    private List<Device> allDevices() {
        List<Device> all = new ArrayList<>(devices.values());
        Device disk = diskDevice();
        if (disk != null) all.add(disk);
        return all;
    }

    private Device byBc(String bc) {
        for (Device d : allDevices()) {
            if (d.bcCode != null && d.bcCode.equalsIgnoreCase(bc)) return d;
        }
        return null;
    }

    private Device byUuid(String uuid) {
        for (Device d : allDevices()) {
            if (d.uuid != null && d.uuid.equals(uuid)) return d;
        }
        return null;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            switch (path) {
                case "device/bc":
                    reply = bcByUuid(q.get("uuid"));
                    break;
                case "device/uuid":
                    reply = uuidByBc(q.get("bc"));
                    break;
                case "device/info":
                    reply = infoByBc(q.get("bc"));
                    break;
                case "tempdata/set":
                    reply = setTempData(body(ex));
                    break;
                case "tempdata/get":
                    reply = getTempData(q.get("code"));
                    break;
                case "pcauth/create":
                    reply = pcAuthCreate(q.get("platform"), q.get("os"));
                    break;
                case "pcauth/poll":
                    reply = pcAuthPoll(q.get("session"));
                    break;
                case "pcauth/auth":
                    reply = pcAuthAuth(body(ex));
                    break;
                default:
                    send(ex, 404, "{\"errorCode\":404}");
                    return;
            }
        } catch (RuntimeException e) {
            send(ex, 400, "{\"errorCode\":400,\"error_code\":400}");
            return;
        }
        send(ex, 200, gson.toJson(reply));
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private JsonObject body(HttpExchange ex) throws IOException {
        try (Reader r = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject o = gson.fromJson(r, JsonObject.class);
            return o == null ? new JsonObject() : o;
        }
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] b = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject error(String field, int code) {
        JsonObject o = new JsonObject();
        o.addProperty(field, code);
        return o;
    }

    // ---- endpoints ----

    private JsonObject bcByUuid(String uuid) {
        Device d = uuid == null ? null : byUuid(uuid);
        if (d == null) return error("error_code", 1);
        JsonObject bc = new JsonObject();
        bc.addProperty("bcCode", d.bcCode);
        JsonObject data = new JsonObject();
        data.add("BC", bc);
        JsonObject o = error("error_code", 0);
        o.add("data", data);
        return o;
    }

    private JsonObject uuidByBc(String bc) {
        Device d = bc == null ? null : byBc(bc);
        if (d == null) return error("error_code", 1);
        JsonObject data = new JsonObject();
        data.addProperty("uuid", d.uuid);
        JsonObject o = error("error_code", 0);
        o.add("data", data);
        return o;
    }

    private JsonObject infoByBc(String bc) {
        Device d = bc == null ? null : byBc(bc);
        if (d == null) return error("error_code", 1);
        JsonObject data = new JsonObject();
        data.addProperty("mac", d.mac);
        data.addProperty("name", d.name);
        data.addProperty("model", d.model);
        data.addProperty("license", d.uuid);
        data.addProperty("isOnLine", d.online);
        JsonObject o = error("error_code", 0);
        o.add("data", data);
        return o;
    }

    private JsonObject setTempData(JsonObject body) {
        String value = str(body, "value");
        if (value == null) return error("errorCode", 1);
        String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        TempData t = new TempData();
        t.value = value;
        t.expires = System.currentTimeMillis() + TEMP_DATA_LIFETIME_MS;
        tempData.put(code, t);
        JsonObject data = new JsonObject();
        data.addProperty("code", code);
        JsonObject o = error("errorCode", 0);
        o.add("data", data);
        return o;
    }

    private JsonObject getTempData(String code) {
        TempData t = code == null ? null : tempData.get(code);
        if (t == null || t.expires < System.currentTimeMillis()) return error("errorCode", 1);
        JsonObject data = new JsonObject();
        data.addProperty("value", t.value);
        JsonObject o = error("errorCode", 0);
        o.add("data", data);
        return o;
    }

    private JsonObject pcAuthCreate(String platform, String os) {
        int p = Integer.parseInt(platform);
        int s = Integer.parseInt(os);
        String id = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session();
        session.authUrl = "http://127.0.0.1:" + port + "/pcauth/login?session=" + id + "&platform=" + p + "&os=" + s;
        session.expires = System.currentTimeMillis() + expectTime * 1000L;
        sessions.put(id, session);
        JsonObject o = error("errorCode", 0);
        o.addProperty("session", id);
        o.addProperty("authUrl", session.authUrl);
        o.addProperty("expectTime", expectTime);
        return o;
    }

    private JsonObject pcAuthPoll(String id) {
        Session session = id == null ? null : sessions.get(id);
        if (session == null) return error("errorCode", 1);
        JsonObject o = error("errorCode", 0);
        o.addProperty("authCode", session.authCode);
        return o;
    }

    private JsonObject pcAuthAuth(JsonObject body) {
        String authUrl = str(body, "authUrl");
        String authCode = str(body, "authCode");
        for (Session session : sessions.values()) {
            if (session.authUrl.equals(authUrl)) {
                if (session.expires < System.currentTimeMillis() || authCode == null || authCode.isEmpty()) {
                    return error("errorCode", 2);
                }
                session.authCode = authCode;
                return error("errorCode", 0);
            }
        }
        return error("errorCode", 1);
    }
}
