// Replacement backend for tests and the launcher: the server's in-memory state (members, photos, likes, matches, chats...), loaded from seed.json.
package com.caldelix.stub;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;

public class State {
    static final ObjectMapper JSON = new ObjectMapper();

    /** Members by id (numeric strings). Each is a map: PROFILEINFO keys (NAME, AGE, GENDER "M"/"F", ...) plus
     *  ID, FBID, EMAIL, TOKENID, ENCID, PHOTOS (list of photo ids, main first), PHOTOSTATUS, TAGIDS, MOBILEVERIFIED,
     *  CREDITS, REFERALCREDITS (earned by invites) and REFERALANNOUNCED (the part a login reply has announced),
     *  SETTINGS (ACTIONTYPE -> ACTION), GCMID, LOCKED, DELETED, PROMOCODE. */
    public final Map<String, Map<String, Object>> members = new LinkedHashMap<>();
    /** Photo bytes by photo id (uploads); seed photo ids without bytes are drawn on demand. */
    public final Map<String, byte[]> photos = new java.util.concurrent.ConcurrentHashMap<>();
    /** Edit-mode uploads that arrived before an earlier slot was filled: photo id -> the POSITION the app sent, until the photo reaches it. */
    public final Map<String, Integer> earlySlots = new HashMap<>();
    /** Actions: member id -> (partner id -> time ms). */
    public final Map<String, Map<String, Long>> likes = new LinkedHashMap<>();
    public final Map<String, Map<String, Long>> skips = new LinkedHashMap<>();
    public final Map<String, Map<String, Long>> later = new LinkedHashMap<>();
    public final Map<String, Map<String, Long>> blocks = new LinkedHashMap<>();
    public final Map<String, Map<String, Long>> views = new LinkedHashMap<>();
    /** Mutual likes, keyed "lowId-highId" -> time ms. */
    public final Map<String, Long> matches = new LinkedHashMap<>();
    /** Chat messages in order: _id, uniqid, userid (sender), rid, message, msgtype, iceid, anonymous, time (s), status 0 sent/1 delivered/2 viewed, react_resimg. */
    public final List<Map<String, Object>> messages = new ArrayList<>();
    /** Anonymous chat state of each pair ("lowId-highId"): the last sendmsg anonymous or revealanonymous anonymousflag. */
    public final Map<String, String> anonymous = new LinkedHashMap<>();
    /** Notifications: NOTIFICATIONID, MEMBER (owner), PARTNERID, NOTIFICATIONTYPE, NOTIFICATIONMESSAGE, NOTIFICATIONTIME, NOTIFICATIONSTATUS. */
    public final List<Map<String, Object>> notifications = new ArrayList<>();
    /** Trust badge documents: member id -> "BADGETYPE/CERTIFICATETYPE" -> {STATUS, URL, LEVEL}. */
    public final Map<String, Map<String, Map<String, Object>>> badges = new LinkedHashMap<>();
    /** Gift catalogue (GIFTID, GIFTNAME, GIFTIMAGEURL as photo id, GIFTPOINT) and gifts sent (FROM, TO, GIFTID, GIFTMESSAGE, TIME). */
    public final List<Map<String, Object>> giftCatalogue = new ArrayList<>();
    public final List<Map<String, Object>> giftsSent = new ArrayList<>();
    /** Search preferences by member id (STAGE, ENDAGE, STHEIGHT, ENDHEIGHT, RELIGION, ...). */
    public final Map<String, Map<String, Object>> preferences = new LinkedHashMap<>();
    /** Everything else the app posts that has no other home: feedback, reports, app-status flags, gcm, install entries, icebreaker picks. */
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    public final List<Map<String, Object>> reports = new ArrayList<>();
    public final List<Map<String, Object>> events = new ArrayList<>();
    /** Phone-verification PINs by member id. */
    public final Map<String, String> pins = new LinkedHashMap<>();
    /** Registration option lists (appregarray), castes by religion, cities by state, tag list, icebreakers. */
    public Map<String, Object> options, castes, cities, taglist, icebreakers;
    /** The latest app version (APIVERSION, APIVERSIONCODE, VERSIONDETAILS) and the current promotion
     *  (INTERMEDIATEPAGEPROMO, ANIMPROMO with their SHOW flags, SHOWMYMATCHESPROMOPOPUP), as logins and registrations send them. */
    public Map<String, Object> appVersion, promotion;
    /** Seed likes given to a Facebook account once it registers: [{from, toFbid}]. */
    public List<Map<String, Object>> likesOnRegister = new ArrayList<>();
    /** The sample Facebook account of the seed (not registered at start). */
    public Map<String, Object> facebookSample;

    /** Delivers the pushes (the GCM server stand-in), set by BackendServer. */
    GcmServer gcm;

    final AtomicInteger nextId = new AtomicInteger(1001), nextSeq = new AtomicInteger(1);

    @SuppressWarnings("unchecked")
    static State load() throws java.io.IOException {
        State s = new State();
        InputStream res = State.class.getResourceAsStream("seed.json");
        try (InputStream in = res) {
            if (in == null) throw new java.io.IOException("seed.json not on the classpath next to State.class");
            Map<String, Object> seed = JSON.readValue(in, LinkedHashMap.class);
            s.options = (Map<String, Object>) seed.get("options");
            s.castes = (Map<String, Object>) seed.get("castes");
            s.cities = (Map<String, Object>) seed.get("cities");
            s.taglist = (Map<String, Object>) seed.get("taglist");
            s.icebreakers = (Map<String, Object>) seed.get("icebreakers");
            s.appVersion = (Map<String, Object>) seed.get("appVersion");
            s.promotion = (Map<String, Object>) seed.get("promotion");
            s.facebookSample = (Map<String, Object>) seed.get("facebookSample");
            for (Map<String, Object> g : (List<Map<String, Object>>) seed.get("gifts")) s.giftCatalogue.add(g);
            for (Map<String, Object> m : (List<Map<String, Object>>) seed.get("members")) {
                m.putIfAbsent("TOKENID", "tok" + m.get("ID"));
                m.putIfAbsent("ENCID", "enc" + m.get("ID"));
                s.members.put(String.valueOf(m.get("ID")), s.complete(m));
            }
            for (List<Object> l : (List<List<Object>>) seed.get("likes")) s.like("" + l.get(0), "" + l.get(1));
            for (Map<String, Object> c : (List<Map<String, Object>>) seed.get("chats"))
                s.addMessage("" + c.get("from"), "" + c.get("to"), "" + c.get("message"), "0", "", "0", "seed" + s.nextSeq.get()).put("status", "2");
            if (seed.get("likesOnRegister") != null) s.likesOnRegister = (List<Map<String, Object>>) seed.get("likesOnRegister");
        }
        return s;
    }

    /** Fills the keys every profile reply reads, so a member made from a few fields is complete. */
    Map<String, Object> complete(Map<String, Object> m) {
        String[] keys = {"NAME", "AGE", "GENDER", "LOCATION", "CITY", "STATE", "COUNTRYSELECTED", "BIO", "MOTHERTONGUE", "RELIGION",
                "CASTE", "CASTEOTHERS", "HEIGHT", "INCMS", "EDUCATIONDETAILS", "EDUCATIONDETAILSOTHERS", "OCCUPATIONDETAILS",
                "OCCUPATIONDETAILSOTHERS", "INCOMEDETAILS", "MARITALSTATUS", "FBID", "EMAIL", "DOB", "MOBILE"};
        for (String k : keys) m.putIfAbsent(k, "");
        m.putIfAbsent("BIOVALIDATED", "1");
        m.putIfAbsent("TRUSTBADGESTATUS", "0");
        m.putIfAbsent("VALIDATED", "1");
        m.putIfAbsent("MOBILEVERIFIED", "0");
        m.putIfAbsent("CREDITS", 50);
        m.putIfAbsent("FBFRIENDS", 120);
        m.putIfAbsent("PROMOCODE", "CDX" + m.get("ID"));
        m.putIfAbsent("TIMECREATED", stamp(System.currentTimeMillis()));
        m.putIfAbsent("PHOTOS", new ArrayList<String>());
        m.putIfAbsent("PHOTOSTATUS", new ArrayList<String>());
        m.putIfAbsent("TAGIDS", new ArrayList<String>());
        m.putIfAbsent("SETTINGS", new LinkedHashMap<String, String>());
        m.putIfAbsent("LOCKED", "0");
        m.putIfAbsent("DELETED", "0");
        return m;
    }

    // ---- read access and actions (also for tests) ----

    public synchronized Map<String, Object> member(String id) {
        Map<String, Object> m = id == null ? null : members.get(id);
        return m == null || "1".equals(m.get("DELETED")) ? null : m;
    }

    public synchronized Map<String, Object> memberByFbid(String fbid, String email) {
        for (Map<String, Object> m : members.values()) {
            if ("1".equals(m.get("DELETED"))) continue;
            if (fbid != null && !fbid.isEmpty() && fbid.equals(m.get("FBID"))) return m;
            if (email != null && !email.isEmpty() && email.equalsIgnoreCase("" + m.get("EMAIL"))) return m;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public synchronized List<String> photoIds(Map<String, Object> m) { return (List<String>) m.get("PHOTOS"); }

    @SuppressWarnings("unchecked")
    public synchronized List<String> tagIds(Map<String, Object> m) { return (List<String>) m.get("TAGIDS"); }

    public synchronized Map<String, Object> newMember() {
        Map<String, Object> m = new LinkedHashMap<>();
        String id = "" + nextId.getAndIncrement();
        m.put("ID", id);
        m.put("TOKENID", UUID.randomUUID().toString().replace("-", ""));
        m.put("ENCID", "enc" + id + Integer.toHexString(id.hashCode()));
        members.put(id, complete(m));
        return m;
    }

    public synchronized String addPhoto(Map<String, Object> m, byte[] bytes) {
        String pid = "m" + m.get("ID") + "_" + nextSeq.getAndIncrement();
        if (bytes != null) photos.put(pid, bytes);
        photoIds(m).add(pid);
        statuses(m).add("0");
        return pid;
    }

    @SuppressWarnings("unchecked")
    public synchronized List<String> statuses(Map<String, Object> m) {
        List<String> st = (List<String>) m.get("PHOTOSTATUS");
        while (st.size() < photoIds(m).size()) st.add("1");
        while (st.size() > photoIds(m).size()) st.remove(st.size() - 1);
        return st;
    }

    /** A member's setting (module 31), or its default when never changed. */
    static String setting(Map<String, Object> m, String key) {
        @SuppressWarnings("unchecked") Map<String, String> s = (Map<String, String>) m.get("SETTINGS");
        String v = s.get(key);
        return v != null ? v : key.equals("NOTIFICATIONHIDEFB") || key.equals("NOTIFICATIONMASKNAME") || key.equals("NOTIFICATIONHIDEMEFEMALE") || key.equals("NOTIFICATIONCEINADAY") ? "0" : "1";
    }

    /** The name other members see: "Zoya K." when she hides her name (NOTIFICATIONMASKNAME), else the full NAME. */
    static String shownName(Map<String, Object> m) {
        String name = "" + m.get("NAME");
        return setting(m, "NOTIFICATIONMASKNAME").equals("1") && name.contains(" ") ? name.substring(0, name.indexOf(' ') + 2) + "." : name;
    }

    synchronized void act(Map<String, Map<String, Long>> table, String from, String to) {
        table.computeIfAbsent(from, k -> new LinkedHashMap<>()).put(to, System.currentTimeMillis());
    }

    public synchronized boolean has(Map<String, Map<String, Long>> table, String from, String to) {
        Map<String, Long> t = table.get(from);
        return t != null && t.containsKey(to);
    }

    public static String pair(String a, String b) {
        return Long.parseLong(a) < Long.parseLong(b) ? a + "-" + b : b + "-" + a;
    }

    public synchronized boolean matched(String a, String b) { return matches.containsKey(pair(a, b)); }

    /** Stores a like; a like back makes a match. Returns true when this like made a match. */
    public synchronized boolean like(String from, String to) {
        act(likes, from, to);
        if (skips.get(from) != null) skips.get(from).remove(to);
        if (later.get(from) != null) later.get(from).remove(to);
        Map<String, Object> me = member(from);
        if (has(likes, to, from) && !matched(from, to)) {
            matches.put(pair(from, to), System.currentTimeMillis());
            Map<String, Object> other = member(to);
            notify(to, from, "2", "You and " + (me == null ? "" : shownName(me)) + " are matchified.");
            notify(from, to, "2", "You and " + (other == null ? "" : shownName(other)) + " are matchified.");
            return true;
        }
        notify(to, from, "1", (me == null ? "" : shownName(me)) + " likes you.");
        return false;
    }

    public synchronized Map<String, Object> notify(String owner, String partner, String type, String text) {
        Map<String, Object> n = new LinkedHashMap<>();
        n.put("NOTIFICATIONID", "" + nextSeq.getAndIncrement());
        n.put("MEMBER", owner);
        n.put("PARTNERID", partner);
        n.put("NOTIFICATIONTYPE", type);
        n.put("NOTIFICATIONMESSAGE", text);
        n.put("NOTIFICATIONTIME", stamp(System.currentTimeMillis()));
        n.put("NOTIFICATIONSTATUS", "2");
        notifications.add(n);
        // a chat (type 3) is pushed by ChatSocket, only when the member has no open socket
        if (gcm != null && !"3".equals(type)) gcm.notification(n);
        return n;
    }

    public synchronized Map<String, Object> addMessage(String from, String to, String text, String msgtype, String iceid, String anonymous, String uniqid) {
        Map<String, Object> msg = new LinkedHashMap<>();
        msg.put("_id", "msg" + nextSeq.getAndIncrement());
        msg.put("uniqid", uniqid);
        msg.put("userid", from);
        msg.put("rid", to);
        msg.put("message", text);
        msg.put("msgtype", msgtype);
        msg.put("iceid", iceid == null ? "" : iceid);
        msg.put("anonymous", anonymous == null ? "0" : anonymous);
        msg.put("time", "" + System.currentTimeMillis() / 1000);
        msg.put("status", "0");
        msg.put("react_resimg", "");
        messages.add(msg);
        return msg;
    }

    /** Keeps a pair's anonymous chat state; an empty flag (the app holds none for that partner) leaves it as it is. */
    public synchronized void setAnonymous(String a, String b, String flag) {
        if (!flag.isEmpty()) anonymous.put(pair(a, b), flag);
    }

    public synchronized List<Map<String, Object>> conversation(String a, String b) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : messages)
            if ((a.equals(m.get("userid")) && b.equals(m.get("rid"))) || (b.equals(m.get("userid")) && a.equals(m.get("rid")))) out.add(m);
        return out;
    }

    public synchronized int credits(Map<String, Object> m) { return Integer.parseInt("" + m.get("CREDITS")); }

    static String stamp(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
}
