/*
 * Keeps one shared socket.io connection per origin in a static map: register either joins a live
 * connection or creates one, whose handshake thread fetches the session id and timeouts and then
 * opens the websocket transport. The transport reports back through onTransportOpen,
 * onTransportMessage, onTransportClosed and onError. Incoming packets are parsed and routed by
 * endpoint to the SocketClient with that namespace, while outgoing text goes through send, which
 * buffers until the state is READY. Instance fields are guarded by the object's monitor and the
 * map by the class monitor; loops that call listeners run over a copy of the client list. cleanup
 * marks the connection INVALID, after which register builds a new one for that origin.
 */
package com.caldelix.socket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * socket.io 0.9 connection for one origin: HTTP handshake ("GET /socket.io/1/"), the websocket
 * transport, the state, the output buffer, heartbeats, acks and dispatch to the SocketClients
 * registered on it.
 */
class SocketConfig {

    static final int STATE_INIT = 0;
    static final int STATE_HANDSHAKE = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_READY = 3;
    static final int STATE_INTERRUPTED = 4;
    static final int STATE_INVALID = 6;

    static final int TYPE_DISCONNECT = 0;
    static final int TYPE_CONNECT = 1;
    static final int TYPE_HEARTBEAT = 2;
    static final int TYPE_MESSAGE = 3;
    static final int TYPE_JSON = 4;
    static final int TYPE_EVENT = 5;
    static final int TYPE_ACK = 6;
    static final int TYPE_ERROR = 7;

    /**
     * Keyed by the origin string built in SocketClient and touched only under the class monitor;
     * cleanup removes an entry only if it still maps to the same instance, so an old connection's
     * cleanup cannot drop a newer one for the origin.
     */
    private static final Map<String, SocketConfig> connections = new HashMap<String, SocketConfig>();
    private static SSLContext sslContext;

    private final String origin;
    private final List<SocketClient> clients = new ArrayList<SocketClient>();
    /**
     * Packet strings produced while not READY, flushed in order by onTransportOpen and dropped by
     * cleanup.
     */
    private final List<String> outputBuffer = new ArrayList<String>();
    /**
     * Callbacks for our own emits, keyed by numeric ack id; each is removed when its TYPE_ACK
     * arrives, so it fires at most once.
     */
    private final Map<Integer, SocketAckCallback> acks = new HashMap<Integer, SocketAckCallback>();
    /**
     * Daemon timer shared by the heartbeat watchdog and the reconnect task, so it does not keep
     * the process alive.
     */
    private final Timer timer = new Timer("socket.io", true);
    private int state = STATE_INIT;
    /**
     * Starts at 1 and grows with every emit that carries an ack, so ids are not reused within one
     * connection.
     */
    private int nextAckId = 1;
    private String sessionId;
    /**
     * Timeouts are milliseconds, converted from the handshake's seconds; interruptedAt is when the
     * current interruption began, 0 while none is running.
     */
    private long heartbeatTimeout, closeTimeout, interruptedAt;
    private TimerTask heartbeatTask, reconnectTask;
    private Transport transport;

    static SSLContext getSslContext() {
        return sslContext;
    }

    /**
     * Adds the client to the connection of its origin, creating and starting that connection if
     * none is alive.
     */
    static synchronized SocketConfig register(String origin, SocketClient client) {
        SocketConfig connection = connections.get(origin);
        // An INVALID connection has been cleaned up and cannot be reused, so it is replaced; the
        // client is added before the handshake so onTransportOpen will send its namespace CONNECT.
        if (connection == null || connection.getState() == STATE_INVALID) {
            connection = new SocketConfig(origin);
            connections.put(origin, connection);
            connection.addClient(client);
            connection.handshake();
        } else {
            connection.addClient(client);
        }
        return connection;
    }

    private SocketConfig(String origin) {
        this.origin = origin;
    }

    String getSessionId() {
        return sessionId;
    }

    synchronized int getState() {
        return state;
    }

    private synchronized void addClient(SocketClient client) {
        clients.add(client);
        // When already READY the namespace is connected at once; otherwise onTransportOpen does
        // it. The default namespace "" is skipped.
        if (state == STATE_READY && !client.getNamespace().isEmpty())
            send(new SocketPacket(TYPE_CONNECT, client.getNamespace(), "").toString());
    }

    /**
     * The handshake runs on its own thread, so callers on the main thread do not block.
     */
    private void handshake() {
        synchronized (this) {
            // Set before the thread starts so the thread can later tell whether cleanup changed
            // the state meanwhile.
            state = STATE_HANDSHAKE;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The first response line holds colon-separated session id, heartbeat timeout,
                    // close timeout and a comma list of transports; e.g.
                    // "abc:60:60:websocket,xhr-polling" gives sessionId "abc" and both timeouts
                    // 60000.
                    HttpURLConnection conn = (HttpURLConnection) new URL(origin + "/socket.io/1/").openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                    String response = reader.readLine();
                    reader.close();
                    String[] data = response.split(":");
                    // Commas on both sides make only a whole list entry match: "websocket" in
                    // "flashsocket,websocket" matches, "xwebsocket" would not.
                    if (!("," + data[3] + ",").contains(",websocket,"))
                        throw new Exception("Server supports no websocket transport: " + data[3]);
                    synchronized (SocketConfig.this) {
                        // If cleanup ran during the HTTP request the state is INVALID and the
                        // result is discarded.
                        if (state != STATE_HANDSHAKE)
                            return;
                        sessionId = data[0];
                        // An empty field becomes 0, which leaves the heartbeat watchdog off and
                        // makes the first transport loss final, since onTransportClosed retries
                        // only while elapsed time is under closeTimeout.
                        heartbeatTimeout = data[1].isEmpty() ? 0 : Long.parseLong(data[1]) * 1000;
                        closeTimeout = data[2].isEmpty() ? 0 : Long.parseLong(data[2]) * 1000;
                        connectTransport();
                    }
                } catch (Exception e) {
                    // Any failure here, including a null or short response line, is reported to
                    // every listener and ends the connection.
                    error(new SocketError("Error while handshaking", e));
                    cleanup();
                }
            }
        }, "socket.io-handshake").start();
    }

    private synchronized void connectTransport() throws Exception {
        // Also called by the reconnect task, reusing the same session id; the transport reports
        // the outcome through onTransportOpen or onTransportClosed.
        state = STATE_CONNECTING;
        transport = WebSocketTransport.create(new URL(origin), this);
        transport.connect();
    }

    /**
     * Websocket open: READY, connect the namespaces, flush what was buffered one packet at a time.
     */
    synchronized void onTransportOpen() {
        state = STATE_READY;
        // Clearing interruptedAt restarts the close-timeout window for the next interruption.
        interruptedAt = 0;
        // CONNECT packets go out before the buffer, so buffered events for a namespace follow its
        // connect.
        for (SocketClient client : clients) {
            if (!client.getNamespace().isEmpty())
                transport.send(new SocketPacket(TYPE_CONNECT, client.getNamespace(), "").toString());
        }
        for (String text : outputBuffer)
            transport.send(text);
        outputBuffer.clear();
        // Starts the watchdog; a heartbeatTimeout of 0 leaves it off.
        resetHeartbeat();
    }

    /**
     * The transport went away: try the same session again until the close timeout has passed,
     * then give up (INVALID) and tell the listeners.
     */
    void onTransportClosed() {
        synchronized (this) {
            // Already ended; this also stops a second close notification from disconnecting
            // listeners twice.
            if (state == STATE_INVALID)
                return;
            state = STATE_INTERRUPTED;
            if (transport != null)
                transport.close();
            // Only the first loss in a row sets the start, so repeated failed reconnects share one
            // window; e.g. with closeTimeout 60000 a retry runs each second until 60 s after the
            // first loss.
            if (interruptedAt == 0)
                interruptedAt = System.currentTimeMillis();
            if (System.currentTimeMillis() - interruptedAt < closeTimeout) {
                // Keeps at most one reconnect pending.
                if (reconnectTask != null)
                    reconnectTask.cancel();
                reconnectTask = new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (SocketConfig.this) {
                            // Skips if the connection reopened or was cleaned up in the meantime.
                            if (state != STATE_INTERRUPTED)
                                return;
                            try {
                                connectTransport();
                            } catch (Exception e) {
                                // Restores INTERRUPTED, which connectTransport had replaced with
                                // CONNECTING before failing.
                                state = STATE_INTERRUPTED;
                            }
                        }
                    }
                };
                timer.schedule(reconnectTask, 1000);
                return;
            }
        }
        // The window has run out: listeners hear onDisconnect outside the monitor, then the
        // connection ends.
        for (SocketClient client : clientList())
            disconnected(client);
        cleanup();
    }

    void onError(Exception e) {
        error(new SocketError(e.getMessage(), e));
    }

    void onTransportMessage(String text) {
        SocketPacket packet;
        try {
            packet = new SocketPacket(text);
        } catch (Exception e) {
            // Unparsable text is reported but does not reset the watchdog, so only well-formed
            // packets count as signs of life.
            error(new SocketError("Garbage from server: " + text, e));
            return;
        }
        resetHeartbeat();
        String endpoint = packet.getEndpoint() == null ? "" : packet.getEndpoint();
        String data = packet.getData();
        SocketClient client = findClient(endpoint);
        // Computed before dispatch so a plain id is acknowledged even when no client matches the
        // endpoint or the handler throws.
        SocketAckCallback ack = remoteAck(packet);
        try {
            switch (packet.getType()) {
                case TYPE_DISCONNECT:
                    // A disconnect on "" ends the whole connection; one on a namespace removes
                    // only that client, which still ends the connection if it was the last.
                    if (endpoint.isEmpty()) {
                        for (SocketClient c : clientList())
                            disconnected(c);
                        cleanup();
                    } else if (client != null) {
                        disconnected(client);
                        removeClient(client);
                    }
                    break;
                case TYPE_CONNECT:
                    if (client != null)
                        client.getListener().onConnect();
                    break;
                case TYPE_HEARTBEAT:
                    // Answers the server's heartbeat; the receipt itself already reset the
                    // watchdog above.
                    send(new SocketPacket(TYPE_HEARTBEAT, "", "").toString());
                    break;
                case TYPE_MESSAGE:
                    if (client != null)
                        client.getListener().onMessage(data, ack);
                    break;
                case TYPE_JSON:
                    if (client != null)
                        client.getListener().onJson(new JSONObject(data), ack);
                    break;
                case TYPE_EVENT:
                    if (client != null) {
                        JSONObject event = new JSONObject(data);
                        JSONArray array = event.optJSONArray("args");
                        // Without "args" the event has no arguments; e.g. {"name":"typing"} calls
                        // onEvent("typing", ack) with an empty array.
                        Object[] args = new Object[array == null ? 0 : array.length()];
                        for (int i = 0; i < args.length; i++)
                            args[i] = array.get(i);
                        client.getListener().onEvent(event.getString("name"), ack, args);
                    }
                    break;
                case TYPE_ACK:
                    // Ack data is "id" or "id+[json]"; e.g. "7+["ok",3]" removes callback 7 and
                    // calls it with "ok" and 3. The limit of 2 keeps any '+' inside the JSON.
                    String[] parts = data.split("\\+", 2);
                    SocketAckCallback callback;
                    synchronized (this) {
                        // Under the monitor because emit writes the map from other threads; an
                        // unknown or already used id is ignored.
                        callback = acks.remove(Integer.parseInt(parts[0]));
                    }
                    if (callback != null) {
                        JSONArray array = parts.length > 1 ? new JSONArray(parts[1]) : new JSONArray();
                        Object[] args = new Object[array.length()];
                        for (int i = 0; i < args.length; i++)
                            args[i] = array.get(i);
                        callback.call(args);
                    }
                    break;
                case TYPE_ERROR:
                    if (client != null)
                        client.getListener().onError(new SocketError(data));
                    // When the error data ends in "+0" the namespace, or the whole connection for
                    // "", is dropped; other errors only reach the listener.
                    if (data != null && data.endsWith("+0")) {
                        if (endpoint.isEmpty())
                            cleanup();
                        else if (client != null)
                            removeClient(client);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Bad JSON, a listener exception or a non-numeric ack id lands here and the connection
            // stays up.
            error(new SocketError("Error while handling packet: " + text, e));
        }
    }

    /**
     * An incoming id "N" is acked at once; "N+" lets the listener answer with data.
     */
    private SocketAckCallback remoteAck(SocketPacket packet) {
        final String id = packet.getId();
        // E.g. id "4" is acked right away on endpoint "" with data "4"; id "4+" yields a callback
        // that later sends "4+[...]" with the listener's arguments on the packet's own endpoint.
        if (id == null || id.isEmpty())
            return null;
        if (!id.endsWith("+")) {
            send(new SocketPacket(TYPE_ACK, "", id).toString());
            return null;
        }
        final String endpoint = packet.getEndpoint();
        return new SocketAckCallback() {
            @Override
            public void call(Object... args) {
                JSONArray array = new JSONArray();
                for (Object arg : args)
                    array.put(arg);
                send(new SocketPacket(TYPE_ACK, endpoint, id.substring(0, id.length() - 1) + "+" + array).toString());
            }
        };
    }

    /**
     * Event packet 5:[N+]:ns:{"name":..,"args":[..]}; with an ack it is registered under N.
     */
    void emit(SocketClient client, String event, SocketAckCallback ack, Object... args) {
        try {
            JSONArray array = new JSONArray();
            for (Object arg : args)
                array.put(arg);
            JSONObject data = new JSONObject().put("name", event).put("args", array);
            String id = null;
            if (ack != null) {
                // The id is taken and registered in one locked step, so concurrent emits get
                // distinct ids; the "+" suffix asks the server to answer with data.
                synchronized (this) {
                    int ackId = nextAckId++;
                    acks.put(ackId, ack);
                    id = ackId + "+";
                }
            }
            // Goes through send, so events emitted before READY wait in the output buffer.
            send(new SocketPacket(TYPE_EVENT, id, client.getNamespace(), data.toString()).toString());
        } catch (Exception e) {
            // A JSON or packet-building failure is reported to every listener instead of being
            // thrown to the caller.
            error(new SocketError("Error while emitting " + event, e));
        }
    }

    /**
     * Sent at once when READY, buffered otherwise.
     */
    private synchronized void send(String text) {
        // The transport is checked as well because cleanup sets it to null.
        if (state == STATE_READY && transport != null) {
            try {
                transport.send(text);
                return;
            } catch (Exception e) {
                // not open any more: keep it for the next open
            }
        }
        // Once INVALID nothing is kept, since no open will follow.
        if (state != STATE_INVALID)
            outputBuffer.add(text);
    }

    /**
     * Leaves the namespace, tells its listener, and ends the connection with the last client.
     */
    void unregister(SocketClient client) {
        synchronized (this) {
            // A client never added or already removed is ignored, so repeated disconnect calls
            // notify only once.
            if (!clients.contains(client))
                return;
            send(new SocketPacket(TYPE_DISCONNECT, client.getNamespace(), "").toString());
        }
        disconnected(client);
        removeClient(client);
    }

    private void removeClient(SocketClient client) {
        boolean last;
        synchronized (this) {
            clients.remove(client);
            // The emptiness check shares the lock with the removal, so only the caller that
            // empties the list runs cleanup.
            last = clients.isEmpty();
        }
        if (last)
            cleanup();
    }

    private void disconnected(SocketClient client) {
        try {
            client.getListener().onDisconnect();
        } catch (Exception e) {
            // a listener fault must not stop the socket thread
        }
    }

    private void error(SocketError error) {
        // Loops over a copy so a listener may disconnect during the callback without changing the
        // list being walked.
        for (SocketClient client : clientList()) {
            try {
                client.getListener().onError(error);
            } catch (Exception e) {
                // a listener fault must not stop the socket thread
            }
        }
    }

    /**
     * Ends the connection: INVALID, timers cancelled, transport detached then closed.
     */
    private void cleanup() {
        Transport old;
        synchronized (this) {
            // INVALID is set first so register, send and pending tasks see the end at once.
            state = STATE_INVALID;
            clients.clear();
            outputBuffer.clear();
            acks.clear();
            // Cancelling the timer discards both the heartbeat and the reconnect tasks.
            timer.cancel();
            old = transport;
            transport = null;
        }
        // Taken only after the instance monitor is released, so this method never holds both locks
        // together.
        synchronized (SocketConfig.class) {
            if (connections.get(origin) == this)
                connections.remove(origin);
        }
        // Closed outside both monitors; the state is already INVALID, so a resulting
        // onTransportClosed returns at once.
        if (old != null) {
            old.close();
            old.disconnect();
        }
    }

    /**
     * Any packet from the server restarts the watchdog; silence longer than the heartbeat timeout
     * counts as a lost transport.
     */
    private synchronized void resetHeartbeat() {
        // Every call replaces the pending watchdog, so it fires only after a full heartbeatTimeout
        // of silence; e.g. at 60000 ms, a packet every 25 s keeps it from firing.
        if (heartbeatTask != null)
            heartbeatTask.cancel();
        if (heartbeatTimeout <= 0 || state == STATE_INVALID)
            return;
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                // Reads the transport under the monitor, closes it outside, then takes the same
                // retry path as a closed socket.
                Transport lost;
                synchronized (SocketConfig.this) {
                    lost = transport;
                }
                if (lost != null) {
                    lost.close();
                    lost.disconnect();
                }
                onTransportClosed();
            }
        };
        timer.schedule(heartbeatTask, heartbeatTimeout);
    }

    private synchronized SocketClient findClient(String namespace) {
        // Exact match; the first registered client wins when two share a namespace.
        for (SocketClient client : clients) {
            if (client.getNamespace().equals(namespace))
                return client;
        }
        return null;
    }

    private synchronized List<SocketClient> clientList() {
        // A snapshot for loops that call listeners outside the monitor.
        return new ArrayList<SocketClient>(clients);
    }
}
