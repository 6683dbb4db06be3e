// Replacement backend for tests and the launcher: one loopback port serving the app's HTTP API, photos, web pages and socket.io 0.9 chat.
package com.caldelix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts on 127.0.0.1 with a free port P. P is a small front splitter: websocket upgrades go to the socket.io
 * chat server ({@link ChatSocket}, Java-WebSocket), everything else to the JDK HttpServer; both listen on
 * internal loopback ports. So one setting serves all URL forms:
 * {@code serverHost = "127.0.0.1:P"}, {@code apiBaseUrl = secondaryBaseUrl = "http://127.0.0.1:P/"}.
 */
public class BackendServer {
    public final State state;
    public final Api api;
    public final ChatSocket chat;
    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
    private volatile boolean running = true;
    private final Set<Socket> open = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public static BackendServer start() throws IOException {
        return new BackendServer(State.load());
    }

    private BackendServer(State state) throws IOException {
        System.setProperty("java.awt.headless", "true");
        this.state = state;
        state.gcm = new GcmServer(this);
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        int wsPort;
        try (ServerSocket probe = new ServerSocket(0, 1, lo)) { wsPort = probe.getLocalPort(); }
        chat = new ChatSocket(new InetSocketAddress(lo, wsPort), state);
        chat.server = this;
        chat.start();
        front = new ServerSocket(0, 50, lo);
        api = new Api(state, chat, this);
        Thread acceptor = new Thread(this::acceptLoop, "stub-front");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** "127.0.0.1:&lt;port&gt;", the value for the system property caldelix.server. */
    public String hostPort() { return "127.0.0.1:" + front.getLocalPort(); }

    public String baseUrl() { return "http://" + hostPort() + "/"; }

    public String photoUrl(String photoId) { return baseUrl() + "photos/" + photoId + ".jpg"; }

    public void stop() {
        running = false;
        try { front.close(); } catch (IOException ignored) { }
        for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
        http.stop(0);
        try { chat.stop(1000); } catch (Exception ignored) { }
        pool.shutdownNow();
    }

    // ---- front splitter: websocket upgrades to the chat server, the rest to the HttpServer ----

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = front.accept();
                open.add(s);
                pool.execute(() -> route(s));
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    private void route(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b, matched = 0;
            while (matched < 4 && head.size() < 65536 && (b = in.read()) != -1) {
                head.write(b);
                matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            String header = head.toString("ISO-8859-1").toLowerCase(Locale.ROOT);
            boolean ws = header.contains("upgrade: websocket");
            Socket target = new Socket(InetAddress.getByName("127.0.0.1"), ws ? chat.getPort() : http.getAddress().getPort());
            open.add(target);
            target.getOutputStream().write(head.toByteArray());
            pool.execute(() -> pump(target, client));
            pump(client, target);
        } catch (IOException e) {
            try { client.close(); } catch (IOException ignored) { }
        }
    }

    private void pump(Socket from, Socket to) {
        byte[] buf = new byte[16384];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) != -1) { out.write(buf, 0, n); out.flush(); }
            to.shutdownOutput();
            if (from.isOutputShutdown()) { from.close(); to.close(); }
        } catch (IOException e) {
            try { to.close(); } catch (IOException ignored) { }
            try { from.close(); } catch (IOException ignored) { }
        }
        if (from.isClosed()) { open.remove(from); open.remove(to); }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "/");
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            if (path.startsWith("/socket.io/1")) {
                send(ex, 200, "text/plain", chat.newSession().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/photos/") || path.startsWith("/fbphoto/")) {
                String id = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.[a-z]+$", "");
                send(ex, 200, "image/jpeg", photoBytes(id));
            } else if (path.equals("/chatimgget")) {
                send(ex, 200, "image/jpeg", photoBytes(query.getOrDefault("_id", "chat")));
            } else if (path.equals("/appimageconversion.php")) {
                String src = String.valueOf(query.get("path"));
                send(ex, 200, "image/jpeg", photoBytes(src.replaceAll(".*/", "").replaceAll("\\.[a-z]+$", "")));
            } else if (path.endsWith(".html") || path.startsWith("/invite/") || (ex.getRequestMethod().equals("GET") && !Api.MODULES.containsKey(path))) {
                send(ex, 200, "text/html; charset=UTF-8", page(path, query).getBytes(StandardCharsets.UTF_8));
            } else {
                Req req = readRequest(ex, path, query);
                Object reply = api.handle(req);
                send(ex, 200, "application/json; charset=UTF-8", State.JSON.writeValueAsBytes(reply));
            }
        } catch (Exception e) {
            if (!running) return;
            e.printStackTrace();
            byte[] msg = ("{\"RESPONSECODE\":0,\"MESSAGE\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
            try { send(ex, 500, "application/json", msg); } catch (IOException ignored) { }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    /** One request: path, text params (form, query or multipart text parts) and uploaded files in order. */
    public static class Req {
        public String path;
        public final Map<String, String> p = new LinkedHashMap<>();
        public final List<byte[]> files = new ArrayList<>();
        public String get(String k) { return p.get(k); }
        public String get(String k, String def) { String v = p.get(k); return v == null ? def : v; }
    }

    private static Req readRequest(HttpExchange ex, String path, Map<String, String> query) throws IOException {
        Req r = new Req();
        r.path = path;
        r.p.putAll(query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).trim(), r);
        } else {
            String cs = type.toLowerCase(Locale.ROOT).contains("charset=") ? type.substring(type.toLowerCase(Locale.ROOT).indexOf("charset=") + 8).trim() : "UTF-8";
            r.p.putAll(parseForm(new String(body, StandardCharsets.ISO_8859_1), java.nio.charset.Charset.forName(cs)));
        }
        return r;
    }

    static Map<String, String> parseForm(String raw, java.nio.charset.Charset cs) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try { m.put(URLDecoder.decode(k, cs.name()), URLDecoder.decode(v, cs.name())); }
            catch (Exception e) { m.put(k, v); }
        }
        return m;
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            int end = next < 0 ? body.length : next;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > end) break;
            String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = end;
            if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') dataEnd -= 2;
            byte[] data = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            String name = attr(headers, "name");
            if (headers.contains("filename=")) r.files.add(data);
            else if (name != null) r.p.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- photos and pages ----

    /** The stored bytes of an uploaded photo, or a JPEG (480x600, above the crop minimum) drawn for any other id (seed photos, gifts, Facebook photos). */
    public byte[] photoBytes(String id) {
        byte[] b = state.photos.get(id);
        if (b != null) return b;
        try {
            BufferedImage img = new BufferedImage(480, 600, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            int h = id.hashCode();
            g.setColor(new Color(80 + (h & 0x7f), 80 + ((h >> 8) & 0x7f), 80 + ((h >> 16) & 0x7f)));
            g.fillRect(0, 0, 480, 600);
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
            g.drawString(id.length() > 14 ? id.substring(0, 14) : id, 24, 320);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (Throwable t) {
            return Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        }
    }

    private String page(String path, Map<String, String> q) {
        String title, body;
        switch (path) {
            case "/aboutus.html": title = "About us"; body = "<p>Caldelix helps people find a match through friends, interests and trust.</p>"; break;
            case "/termsconditions.html": title = "Terms and conditions"; body = "<p>By using the app you agree to be respectful, to share only your own photos and to keep to the law.</p>"; break;
            case "/faq.html": title = "FAQ"; body = "<h3>How do matches work?</h3><p>When two members like each other they are matchified and can chat.</p><h3>What are credits?</h3><p>Credits let you send gifts.</p>"; break;
            case "/invite/Referandearn.php": {
                Map<String, Object> m = state.member(q.get("MemberId"));
                String code = m == null ? "" : String.valueOf(m.get("PROMOCODE"));
                title = "Refer and earn";
                body = "<p>Invite friends with your code <b id='code'>" + code + "</b> and earn credits when they join.</p>"
                        + "<button onclick=\"Android.showInvite('Join me on Caldelix, code " + code + " #~#')\">Invite</button>"
                        + "<button onclick=\"Android.copyInviteCode('" + code + "')\">Copy code</button>"
                        + "<button onclick='Android.showtermsandcondition()'>Terms</button>";
                break;
            }
            case "/invite/Webviewintermediate.php":
                title = "Welcome";
                body = "<p>" + esc(q.getOrDefault("Promo", "")) + "</p><button onclick='Android.showmatches()'>See my matches</button>"
                        + "<a href='#' onclick='Android.showtermsandcondition()'>Terms</a>";
                break;
            default: title = "Caldelix"; body = "<p>" + esc(path) + "</p>";
        }
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }
}
