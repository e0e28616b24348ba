/*
 * A stand-in for the tracker server (tracker.example / server.example), which can't be had here:
 * in-memory accounts, devices, sessions and location records, for tests and the README's start.
 *
 * HTTPS on 127.0.0.1:443 (key store stubs/tracker.p12, relative to the working directory) and
 * HTTP on 127.0.0.1:80, one handler for both host names.
 */
package com.belrorix.mobile_tracker.stub;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import javax.net.ssl.*;

public class TrackerServer {
    private static final String API = "/mobile_tracker/v1/customer/android/index.php/";
    private static final String LOCATE = "/mobile_tracker/v1/customer/pages/mobile_locate.php";
    private static final String API_KEY = "abcdefghijklmnopqrstuvwxyz123456";
    private static final String JSON = "application/json", HTML = "text/html";
    private static TrackerServer running;

    /** A record: its fields in JSON output order. A device's "owner" (account id) is never sent. */
    @SuppressWarnings("serial")
    private static final class Rec extends LinkedHashMap<String, String> {
        Rec(String... kv) {
            for (int i = 0; i < kv.length; i += 2) put(kv[i], kv[i + 1]);
        }
        boolean is(String key, String value) {
            return Objects.equals(get(key), value);
        }
    }

    // Nothing is ever deleted, so a new record's id is size + 1.
    private final List<Rec> accounts = new ArrayList<>(), devices = new ArrayList<>();
    private final List<Rec> sessions = new ArrayList<>(), locations = new ArrayList<>();
    private int requests;
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService pool;

    private TrackerServer() {}

    public static synchronized TrackerServer start() {
        if (running == null) {
            TrackerServer s = new TrackerServer();
            try {
                s.open();
            } catch (Exception e) {
                s.stop();
                throw new IllegalStateException("tracker stub could not start", e);
            }
            running = s;
        }
        return running;
    }

    public synchronized void stop() {
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        synchronized (TrackerServer.class) {
            if (running == this) running = null;
        }
    }

    public synchronized void reset() {
        accounts.clear();
        devices.clear();
        sessions.clear();
        locations.clear();
        requests = 0;
    }

    public synchronized String addAccount(String username, String password, String name, String mobileNo, String emailId) {
        String id = String.valueOf(accounts.size() + 1);
        accounts.add(new Rec("id", id, "username", username, "password", password, "name", name,
                "mobile_no", mobileNo, "email_id", emailId));
        return id;
    }

    public synchronized void addDevice(String username, String deviceId, String device) {
        Rec a = first(accounts, x -> x.is("username", username));
        if (a == null) throw new IllegalArgumentException("no account " + username);
        putDevice(a.get("id"), deviceId, device, "android", "", "");
    }

    public synchronized int addSession(String deviceId, String createdAt, String destroyedAt) {
        int id = sessions.size() + 1;
        sessions.add(new Rec("id", "" + id, "device_id", deviceId, "created_at", createdAt, "destroyed_at", destroyedAt));
        return id;
    }

    public synchronized int addLocation(int sessionId, String latitude, String longitude, String gpsTime) {
        int id = locations.size() + 1;
        locations.add(new Rec("id", "" + id, "session_id", "" + sessionId, "latitude", latitude, "longitude", longitude,
                "ip_address", "127.0.0.1", "speed", "0", "direction", "0", "distance", "0", "location_method", "gps",
                "accuracy", "10", "extra_info", "", "event_type", "location", "gps_time", gpsTime, "updated_at", gpsTime));
        return id;
    }

    public synchronized String password(String username) {
        Rec a = first(accounts, x -> x.is("username", username));
        return a == null ? null : a.get("password");
    }

    public synchronized int requestCount() {
        return requests;
    }

    private void open() throws Exception {
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/tracker.p12")) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tracker-stub");
            t.setDaemon(true);
            return t;
        });
        InetAddress lo = InetAddress.getLoopbackAddress();
        https = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        try {
            http = HttpServer.create(new InetSocketAddress(lo, 80), 0);
        } catch (IOException e) {
            https.start(); // an unstarted server keeps its port after stop()
            https.stop(0);
            throw e;
        }
        for (HttpServer s : List.of(https, http)) {
            s.createContext("/", this::handle);
            s.setExecutor(pool);
        }
        // The servers' dispatcher threads inherit daemon status from the thread that starts them.
        Thread starter = new Thread(() -> {
            https.start();
            http.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.contains("/index.php/")) {
                synchronized (this) {
                    requests++;
                }
                if (!"POST".equals(ex.getRequestMethod())) {
                    send(ex, 405, JSON, msg("Method not allowed"));
                } else if (!API_KEY.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    send(ex, 401, JSON, msg("Unauthorized"));
                } else {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    Rec in = body.isBlank() ? new Rec() : new FlatJson(body).object();
                    String out = path.startsWith(API) ? api(path.substring(path.lastIndexOf('/') + 1), in) : null;
                    if (out == null) send(ex, 404, JSON, msg("Not found"));
                    else send(ex, 200, JSON, out);
                }
            } else if (path.equals(LOCATE)) {
                Map<String, String> q = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String page = locatePage(q.get("username"), q.get("password"), q.get("device_id"));
                if (page == null) send(ex, 401, HTML, page("Access denied", "<p>Wrong username, password or device.</p>"));
                else send(ex, 200, HTML, page);
            } else if (path.equals("/contact_us.php")) {
                send(ex, 200, HTML, page("Contact us", "<p>Write to support@tracker.example.</p>"));
            } else if (path.equals("/mobile_tracker/about_us.php")) {
                send(ex, 200, HTML, page("About us", "<p>Mobile Tracker keeps track of your phones.</p>"));
            } else {
                send(ex, 404, HTML, page("Not found", ""));
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) { // malformed JSON or query
            send(ex, 400, JSON, msg("Bad request: " + e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers an API call with JSON, or null for an unknown endpoint. */
    private synchronized String api(String op, Rec in) {
        Rec a = first(accounts, x -> x.is("username", in.get("username")));
        switch (op) {
            case "sign_up": {
                String m = missing(in, "username", "password", "name", "mobile_number", "email_id");
                if (m != null) return msg(m + " is required");
                if (a != null) return msg("Username already exists");
                addAccount(in.get("username"), in.get("password"), in.get("name"), in.get("mobile_number"), in.get("email_id"));
                return msg("Account created successfully");
            }
            case "sign_in":
                return a != null && a.is("password", in.get("password")) ? signIn(a, in) : msg("Invalid username or password");
            case "add_device": {
                Rec u = first(accounts, x -> x.is("id", in.get("user_id")));
                if (u == null) return msg("Unknown user");
                if (missing(in, "device_id") != null) return msg("device_id is required");
                if (first(devices, d -> d.is("owner", u.get("id")) && d.is("device_id", in.get("device_id"))) != null)
                    return msg("Device already added");
                putDevice(u.get("id"), in.get("device_id"), or(in.get("device")), or(in.get("platform")),
                        or(in.get("version")), or(in.get("push_id")));
                return msg("Device added successfully");
            }
            case "forgot_password":
                if (a == null || !a.get("email_id").equalsIgnoreCase(or(in.get("email_id"))))
                    return msg("No account matches that username and e-mail");
                return msg("Password reset instructions sent to " + a.get("email_id"));
            case "change_password":
                if (a == null || !a.is("password", in.get("old_password"))) return msg("Old password is incorrect");
                if (missing(in, "new_password") != null) return msg("new_password is required");
                a.put("password", in.get("new_password"));
                return msg("Password changed successfully");
            default:
                return null;
        }
    }

    private String signIn(Rec a, Rec in) {
        List<Rec> devs = all(devices, d -> d.is("owner", a.get("id")));
        Rec dev = first(devs, d -> d.is("device_id", in.get("device_id")));
        if (dev != null) {
            if (in.get("push_id") != null) dev.put("push_id", in.get("push_id"));
            if (in.get("version") != null) dev.put("version", in.get("version"));
        }
        List<Rec> sess = all(sessions, s -> first(devs, d -> d.is("device_id", s.get("device_id"))) != null);
        List<Rec> locs = all(locations, l -> first(sess, s -> s.is("id", l.get("session_id"))) != null);
        return "{\"user_details\":" + obj(a, false) + ",\"device_exists\":" + (dev != null)
                + ",\"device_details\":" + arr(devs) + ",\"session_details\":" + arr(sess)
                + ",\"location_details\":" + arr(locs) + "}";
    }

    /** The locate page for a device of the account, or null if the credentials or device don't fit. */
    private synchronized String locatePage(String username, String password, String deviceId) {
        Rec a = first(accounts, x -> x.is("username", username) && x.is("password", password));
        if (a == null || first(devices, d -> d.is("owner", a.get("id")) && d.is("device_id", deviceId)) == null) return null;
        StringBuilder b = new StringBuilder("<table>\n<tr><th>Latitude</th><th>Longitude</th><th>GPS time</th></tr>\n");
        for (Rec l : locations) {
            if (first(sessions, s -> s.is("id", l.get("session_id")) && s.is("device_id", deviceId)) == null) continue;
            b.append("<tr><td>").append(html(l.get("latitude"))).append("</td><td>").append(html(l.get("longitude")))
                    .append("</td><td>").append(html(l.get("gps_time"))).append("</td></tr>\n");
        }
        return page("Locations of " + deviceId, b.append("</table>").toString());
    }

    private void putDevice(String owner, String deviceId, String device, String platform, String version, String pushId) {
        devices.add(new Rec("id", "" + (devices.size() + 1), "owner", owner, "device_id", deviceId, "device", device,
                "platform", platform, "version", version, "push_id", pushId,
                "service_status", "0", "alarm_status", "0", "session_id", ""));
    }

    private static Rec first(List<Rec> list, Predicate<Rec> p) {
        for (Rec r : list) if (p.test(r)) return r;
        return null;
    }

    private static List<Rec> all(List<Rec> list, Predicate<Rec> p) {
        List<Rec> out = new ArrayList<>();
        for (Rec r : list) if (p.test(r)) out.add(r);
        return out;
    }

    private static String missing(Rec in, String... keys) {
        for (String k : keys) if (or(in.get(k)).isEmpty()) return k;
        return null;
    }

    private static String or(String s) {
        return s == null ? "" : s;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            m.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head>\n<body><h1>"
                + html(title) + "</h1>\n" + body + "\n</body></html>\n";
    }

    private static String html(String s) {
        return or(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String msg(String message) {
        return "{\"message\":" + str(message) + "}";
    }

    /** A record as a JSON object; "id" a number if numId, "owner" left out. */
    private static String obj(Rec r, boolean numId) {
        StringJoiner j = new StringJoiner(",", "{", "}");
        r.forEach((k, v) -> {
            if (!k.equals("owner")) j.add(str(k) + ":" + (numId && k.equals("id") ? v : str(v)));
        });
        return j.toString();
    }

    private static String arr(List<Rec> list) {
        StringJoiner j = new StringJoiner(",", "[", "]");
        for (Rec r : list) j.add(obj(r, true));
        return j.toString();
    }

    private static String str(String s) {
        if (s == null) return "null";
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Reads one flat JSON object; values are kept as text (numbers, true, false), null as null. */
    private static final class FlatJson {
        private final String s;
        private int i;

        FlatJson(String s) {
            this.s = s;
        }

        Rec object() {
            Rec m = new Rec();
            expect('{');
            while (skip() != '}') {
                String k = string();
                expect(':');
                m.put(k, value());
                if (skip() != ',') break;
                i++;
            }
            expect('}');
            if (skip() != 0) throw new IllegalArgumentException("text after JSON object");
            return m;
        }

        private char skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }

        private void expect(char c) {
            if (skip() != c) throw new IllegalArgumentException("expected '" + c + "' at " + i);
            i++;
        }

        private String value() {
            if (skip() == '"') return string();
            int start = i;
            while (i < s.length() && ",} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
            String w = s.substring(start, i);
            if (w.equals("null")) return null;
            if (w.matches("true|false|-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) return w;
            throw new IllegalArgumentException("bad JSON value at " + start);
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            for (char c = s.charAt(i++); c != '"'; c = s.charAt(i++)) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else {
                        int k = "bfnrt".indexOf(c);
                        if (k >= 0) c = "\b\f\n\r\t".charAt(k);
                    }
                }
                b.append(c);
            }
            return b.toString();
        }
    }
}
