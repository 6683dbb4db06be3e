// Replacement backend for tests and the launcher: the socket.io 0.9 chat server (websocket transport on Java-WebSocket 1.3.0).
package com.caldelix.stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * socket.io 0.9 over the websocket transport. The handshake (GET /socket.io/1/) is answered by the HttpServer with
 * {@link #newSession()}; the websocket then opens at /socket.io/1/websocket/&lt;sid&gt;. Packets are
 * "type:id:endpoint:data". Events the app emits: loginentry, receivemsg, sendmsg (acked with
 * [{_id, uniqid, tmpuniqid}]), delivered, viewed, revealanonymous, typing. Events it listens for: chatrecive
 * (type CHAT / NOTIFY / REVEAL / REACTIMGUPDATE / DELIVERED), oppmemberstatus (answer to the
 * client's own oppmemberstatus {userid, rid} query: the rid's OnlineStatus and blockstatus), typing (forwarded to rid).
 */
public class ChatSocket extends WebSocketServer {
    public static final int HEARTBEAT = 60, CLOSE = 60;
    private final State state;
    BackendServer server;
    private final Set<String> sids = ConcurrentHashMap.newKeySet();
    /** Open connections and the member each has logged in as (loginentry). */
    public final Map<WebSocket, String> online = new ConcurrentHashMap<>();
    private final ScheduledExecutorService beat = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "stub-heartbeat"); t.setDaemon(true); return t; });

    ChatSocket(InetSocketAddress addr, State state) {
        super(addr);
        this.state = state;
        // The server sends a heartbeat packet to every open socket every 20 s, a third of the 60 s
        // timeout that the handshake announces; socket.io 0.9 instead uses a separate heartbeat
        // interval setting, 25 s by default.
        beat.scheduleAtFixedRate(() -> { for (WebSocket c : online.keySet()) send(c, "2::"); }, HEARTBEAT / 3, HEARTBEAT / 3, TimeUnit.SECONDS);
    }

    /** Handshake body: "&lt;sid&gt;:&lt;heartbeat&gt;:&lt;close&gt;:websocket". */
    public String newSession() {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sids.add(sid);
        return sid + ":" + HEARTBEAT + ":" + CLOSE + ":websocket";
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake hs) {
        String res = hs.getResourceDescriptor();
        String sid = res.substring(res.lastIndexOf('/') + 1);
        if (!sids.contains(sid)) { send(conn, "7:::invalid session+0"); conn.close(); return; }
        online.put(conn, "");
        send(conn, "1::");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        online.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) { }

    @Override
    public void onMessage(WebSocket conn, String text) {
        String[] f = text.split(":", 4);
        if (f.length < 1) return;
        String id = f.length > 1 ? f[1] : "", data = f.length > 3 ? f[3] : null;
        switch (f[0]) {
            case "0": conn.close(); break;
            case "1": if (f.length > 2 && !f[2].isEmpty()) send(conn, "1::" + f[2]); break;
            case "5": {
                if (!id.isEmpty() && !id.endsWith("+")) send(conn, "6:::" + id);
                try {
                    Map<?, ?> ev = State.JSON.readValue(data, Map.class);
                    List<?> args = ev.get("args") instanceof List ? (List<?>) ev.get("args") : Collections.emptyList();
                    Object reply = event(conn, String.valueOf(ev.get("name")), args.isEmpty() ? null : args.get(0));
                    if (id.endsWith("+")) send(conn, "6:::" + id.substring(0, id.length() - 1) + "+" + State.JSON.writeValueAsString(reply == null ? Collections.emptyList() : Collections.singletonList(reply)));
                } catch (Exception e) {
                    send(conn, "7:::" + e.getClass().getSimpleName());
                }
                break;
            }
            default: break; // heartbeats (2), acks (6), noop (8) need no answer
        }
    }

    @SuppressWarnings("unchecked")
    private Object event(WebSocket conn, String name, Object arg) {
        Map<String, Object> a = arg instanceof Map ? (Map<String, Object>) arg : new HashMap<>();
        String me = online.getOrDefault(conn, "");
        switch (name) {
            case "loginentry":
            case "receivemsg": {
                me = str(a.get("userid"));
                if (me.isEmpty() || state.member(me) == null) return null;
                online.put(conn, me);
                if (name.equals("receivemsg")) {
                    List<Map<String, Object>> pending = new ArrayList<>();
                    synchronized (state) {
                        for (Map<String, Object> m : state.messages) if (me.equals(m.get("rid")) && "0".equals(m.get("status"))) pending.add(m);
                    }
                    for (Map<String, Object> m : pending) emit(me, "chatrecive", chatPayload(m));
                }
                return null;
            }
            case "sendmsg": {
                String from = a.containsKey("userid") ? str(a.get("userid")) : me, to = str(a.get("rid"));
                String tmp = str(a.get("tmpuniqid"));
                if (tmp.isEmpty()) tmp = UUID.randomUUID().toString();
                if (state.has(state.blocks, from, to) || state.has(state.blocks, to, from)) {
                    // refused: neither stored nor relayed; the ack has no _id, so the sender's row stays unsent
                    Map<String, Object> refused = new LinkedHashMap<>();
                    refused.put("tmpuniqid", tmp);
                    refused.put("blockstatus", "1");
                    return refused;
                }
                String anonymous = str(a.getOrDefault("anonymous", "0"));
                state.setAnonymous(from, to, anonymous);
                Map<String, Object> msg = state.addMessage(from, to, str(a.get("message")), str(a.getOrDefault("msgtype", "0")), str(a.get("iceid")), anonymous, tmp);
                Map<String, Object> sender = state.member(from);
                state.notify(to, from, "3", (sender == null ? "" : State.shownName(sender)) + " sent you a message.");
                if (!emit(to, "chatrecive", chatPayload(msg))) state.gcm.chat(to, chatPayload(msg));
                Map<String, Object> ack = new LinkedHashMap<>();
                ack.put("_id", msg.get("_id"));
                ack.put("uniqid", tmp);
                ack.put("tmpuniqid", tmp);
                return ack;
            }
            case "delivered": {
                String key = arg instanceof Map ? str(a.getOrDefault("msguniqid", a.get("_id"))) : str(arg);
                Map<String, Object> msg = find(key);
                if (msg != null) delivered(msg);
                return null;
            }
            case "viewed": {
                String reader = a.containsKey("userid") ? str(a.get("userid")) : me;
                String partner = str(a.getOrDefault("rid", a.getOrDefault("partnerid", a.get("PARTNERID"))));
                synchronized (state) {
                    for (Map<String, Object> m : state.messages)
                        if (reader.equals(m.get("rid")) && (partner.isEmpty() || partner.equals(m.get("userid")))) m.put("status", "2");
                }
                return null;
            }
            case "revealanonymous": {
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("type", "REVEAL");
                d.put("userid", a.containsKey("userid") ? str(a.get("userid")) : me);
                d.put("anonymousflag", str(a.get("anonymousflag")));
                state.setAnonymous(str(d.get("userid")), str(a.get("rid")), str(d.get("anonymousflag")));
                d.put("partnerimage", str(a.get("partnerimage")));
                Map<String, Object> who = state.member(str(d.get("userid")));
                d.put("partnername", who == null ? "" : State.shownName(who));
                d.put("message", "");
                d.put("msgtype", "0");
                emit(str(a.get("rid")), "chatrecive", d);
                return null;
            }
            case "oppmemberstatus": {
                String asker = a.containsKey("userid") ? str(a.get("userid")) : me, other = str(a.get("rid"));
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("userid", other);
                d.put("OnlineStatus", isOnline(other) ? "1" : "0");
                d.put("blockstatus", state.has(state.blocks, asker, other) || state.has(state.blocks, other, asker) ? "1" : "0");
                send(conn, packet("oppmemberstatus", d));
                return null;
            }
            case "typing": {
                String to = str(a.getOrDefault("rid", a.get("partnerid")));
                if (!to.isEmpty()) emit(to, "typing", arg);
                return null;
            }
            default:
                synchronized (state) {
                    Map<String, Object> e = new LinkedHashMap<>();
                    e.put("socketevent", name);
                    e.put("data", arg);
                    state.events.add(e);
                }
                return null;
        }
    }

    /** Marks a stored message delivered (status 0 to 1) and tells its sender (chatrecive DELIVERED). */
    public void delivered(Map<String, Object> msg) {
        synchronized (state) { if ("0".equals(msg.get("status"))) msg.put("status", "1"); }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("type", "DELIVERED");
        d.put("rid", msg.get("rid"));
        d.put("userid", msg.get("rid"));
        d.put("msguniqid", msg.get("uniqid"));
        d.put("_id", msg.get("_id"));
        d.put("message", "");
        d.put("msgtype", "0");
        emit(str(msg.get("userid")), "chatrecive", d);
    }

    private Map<String, Object> find(String key) {
        synchronized (state) {
            for (Map<String, Object> m : state.messages) if (key.equals(m.get("uniqid")) || key.equals(m.get("_id"))) return m;
        }
        return null;
    }

    /** The chatrecive CHAT payload for one stored message. */
    public Map<String, Object> chatPayload(Map<String, Object> msg) {
        Map<String, Object> sender = state.member(str(msg.get("userid")));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("type", "CHAT");
        d.put("userid", msg.get("userid"));
        d.put("rid", msg.get("rid"));
        d.put("message", msg.get("message"));
        d.put("msgtype", msg.get("msgtype"));
        d.put("iceid", msg.get("iceid"));
        d.put("_id", msg.get("_id"));
        d.put("msguniqid", msg.get("uniqid"));
        d.put("time", msg.get("time"));
        d.put("react_resimg", msg.get("react_resimg"));
        d.put("anonymousflag", msg.get("anonymous"));
        d.put("notificationtype", "3");
        d.put("partnername", sender == null ? "" : State.shownName(sender));
        d.put("partnerimage", sender == null || state.photoIds(sender).isEmpty() ? "" : server.photoUrl(state.photoIds(sender).get(0)));
        return d;
    }

    /** Sends an event to every connection of the member; returns whether one was online. */
    public boolean emit(String memberId, String name, Object arg) {
        boolean any = false;
        String packet = packet(name, arg);
        for (Map.Entry<WebSocket, String> e : online.entrySet())
            if (e.getValue().equals(memberId)) { any = true; send(e.getKey(), packet); }
        return any;
    }

    /** An event packet "5:::{name, args:[arg]}". */
    static String packet(String name, Object arg) {
        Map<String, Object> ev = new LinkedHashMap<>();
        ev.put("name", name);
        ev.put("args", Collections.singletonList(arg));
        try { return "5:::" + State.JSON.writeValueAsString(ev); } catch (Exception e) { throw new RuntimeException(e); }
    }

    public boolean isOnline(String memberId) { return online.containsValue(memberId); }

    private static void send(WebSocket c, String packet) {
        try { if (c.isOpen()) c.send(packet); } catch (Exception ignored) { }
    }

    static String str(Object o) { return o == null ? "" : String.valueOf(o); }

    @Override
    public void stop(int timeout) throws java.io.IOException, InterruptedException {
        beat.shutdownNow();
        super.stop(timeout);
    }
}
