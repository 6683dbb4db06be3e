// Replacement backend for tests and the launcher: the API endpoints (matchifyapi/... by module id, feedback, chat image upload), answered from State.
package com.caldelix.stub;

import static com.caldelix.stub.State.setting;
import static com.caldelix.stub.State.shownName;

import com.caldelix.stub.BackendServer.Req;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.*;

public class Api {
    /** Endpoint paths (as in the app's ApiUrl) to module ids. */
    static final Map<String, Integer> MODULES = new HashMap<>();
    static {
        String[] paths = {
                "1 applogin/authenticateuser", "2 appregistration/appregarray", "3 appregistration/appajaxcastearray",
                "4 appaction/applistall", "5 appmymatches/getprofile", "7 appregistration/registerprofile", "8 appphoto/photoupload",
                "9 appmymatches/appgetphotos", "10 appphoneverify/phoneverify", "13 appaction/applikeskip",
                "14 appnotification/gcmregistration", "17 appmymatches/findmatches", "18 appchat/appmymatches",
                "19 appchat/appstartconversation", "20 appchat/appchatlistall", "21 applocation/latandlongupdateapi",
                "23 appchat/appclearconversation", "24 applogin/applogout", "25 applogin/appdelete", "26 applogin/appserviceupdateflag",
                "27 apptrustbadge/certificateupload", "28 apptrustbadge/getcertificates", "29 appfeedback/feedback",
                "30 appreportabuse/appreportabuse", "31 appsettings/appsettingchanges", "32 appnotification/appnotificationlistall",
                "33 applogin/appmemstats", "34 apptrustbadge/certificatedelete", "35 appmymatches/sendmymatchesnotification",
                "36 apppreferences/setpreference", "37 apppreferences/getpreference", "38 apptrustbadge/viewedentry",
                "39 appregistration/appusertags", "40 appchat/appchatinitiate", "41 appchat/appchat", "44 appchat/appchatice",
                "45 appchat/appicebreaker", "46 appaction/appotherlistall", "47 appnotification/appnotificationstatusupdate",
                "48 appregistration/appajaxcityarray", "50 appregistration/apputmentry", "51 appmymatches/getfbfriendscount",
                "52 appaction/appactiondelete", "53 appphoto/photoreorder", "54 appregistration/installregister",
                "55 appgift/appgiftlist", "56 appgift/appcreditlist", "57 appgift/appgiftsend", "58 appgift/gifttransactionhistory",
                "59 apppayment/makepaymententry", "60 apppayment/checkpromocodevalid", "61 apppayment/GetDilsad"};
        for (String p : paths) { String[] f = p.split(" "); MODULES.put("/matchifyapi/" + f[1] + ".php", Integer.parseInt(f[0])); }
        MODULES.put("/feedback/feedback.php", 42);
        MODULES.put("/chatimgupload", 43);
    }
    static final String[] TAG_GROUPS = {"SPORTS", "MUSIC", "FOOD", "LIFESTYLE, HOBBIES & INTERESTS"};
    /** Settings ACTIONTYPE (module 31) to the login reply key it sets. */
    static final Map<String, String> SETTINGS = new HashMap<>();
    static {
        String[] s = {"1 NOTIFICATIONLIKE", "2 NOTIFICATIONSOUND", "3 NOTIFICATIONMUTUAL", "9 NOTIFICATIONCHAT", "12 NOTIFICATIONCEINADAY",
                "10 NOTIFICATIONHIDEFB", "11 NOTIFICATIONMASKNAME", "13 NOTIFICATIONHIDEMEFEMALE"};
        for (String x : s) SETTINGS.put(x.split(" ")[0], x.split(" ")[1]);
    }

    private final State st;
    /** Module 17: the REMAINID each member sent last. */
    private final Map<String, Set<String>> lastRemain = new HashMap<>();
    private final ChatSocket chat;
    private final BackendServer srv;

    Api(State st, ChatSocket chat, BackendServer srv) {
        this.st = st;
        this.chat = chat;
        this.srv = srv;
    }

    /** Answers one request; the reply map is written as JSON. */
    public Object handle(Req r) throws Exception {
        Integer module = MODULES.get(r.path);
        if (module == null && r.get("MODULEID") != null) module = Integer.valueOf(r.get("MODULEID"));
        if (module == null) return reply(0, "Unknown endpoint " + r.path);
        synchronized (st) {
            Map<String, Object> me = st.member(r.get("MEMBERID"));
            switch (module) {
                case 1: return login(r);
                case 2: return options();
                case 3: return keyed("CASTE", st.castes.getOrDefault(r.get("RELIGION", ""), st.options.get("CASTE")));
                case 48: return keyed("CITYLIST", st.cities.getOrDefault(r.get("STATELIST", ""), new LinkedHashMap<>()));
                case 7: return r.get("MODE", "").equals("EDIT") || r.get("EDITPROFILELAYOUT") != null ? editProfile(r, me) : register(r);
                case 54: case 42: case 45: case 29: case 30: return record(r, me, module);
                case 14: return gcm(r, me);
            }
            if (me == null) return reply(0, "Member not found");
            switch (module) {
                case 8: return photoUpload(r, me);
                case 10: return phoneVerify(r, me);
                case 5: return profile(me, st.member(r.get("OPPMEMBERID", r.get("OPPMEBERID", (String) me.get("ID")))), Integer.parseInt(r.get("APITYPE", "2")));
                case 9: return photos(me, st.member(r.get("PARTNERID")));
                case 13: return likeSkip(r, me);
                case 17: return findMatches(r, me);
                case 51: { Map<String, Object> p = st.member(r.get("PARTNERID")); Map<String, Object> o = reply(1, "Success");
                    o.put("LOGINID", me.get("ID")); o.put("FBTOTALFRIENDSCOUNT", p == null ? "0" : "" + p.get("FBFRIENDS")); return o; }
                case 26: me.put("APPOPENED", r.get("FLAG", "0")); return reply(1, "Success");
                case 4: case 46: return list(r, me, module);
                case 32: return notifications(r, me);
                case 47: for (Map<String, Object> n : st.notifications) if (n.get("NOTIFICATIONID").equals(r.get("NOTIFICATIONID"))) n.put("NOTIFICATIONSTATUS", "1");
                    return reply(1, "Success");
                case 24: me.put("TOKENID", UUID.randomUUID().toString().replace("-", "")); return reply(1, "Logged out");
                case 25: me.put("DELETED", "1"); me.put("DELETEREASON", r.get("REASON", "")); return reply(1, "Account deleted");
                case 31: return settings(r, me);
                case 27: return badgeUpload(r, me);
                case 28: return badges(me);
                case 34: badgeMap(me).remove(r.get("BADGETYPE", "") + "/" + r.get("CERTIFICATETYPE", "")); return reply(1, "Certificate removed");
                case 36: return setPreference(r, me);
                case 37: return getPreference(me);
                case 44: return icebreakers(me);
                case 53: return reorder(r, me);
                case 55: return gifts(me);
                case 57: return sendGift(r, me);
                case 41: return chatHistory(r, me);
                case 43: return chatImage(r);
            }
            return reply(0, "Unknown module " + module);
        }
    }

    // ---- helpers ----

    static Map<String, Object> reply(int code, String message) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("RESPONSECODE", code);
        o.put("MESSAGE", message);
        return o;
    }

    private Map<String, Object> keyed(String key, Object value) {
        Map<String, Object> o = reply(1, "Success");
        o.put(key, value);
        return o;
    }

    private List<String> photoUrls(Map<String, Object> m) {
        List<String> out = new ArrayList<>();
        for (String pid : st.photoIds(m)) out.add(srv.photoUrl(pid));
        return out;
    }

    private String mainPhoto(Map<String, Object> m) {
        List<String> ids = st.photoIds(m);
        return ids.isEmpty() ? "" : srv.photoUrl(ids.get(0));
    }

    /** The photo id of one of our photo URLs, or null. */
    private static String photoIdOf(String url) {
        int i = url == null ? -1 : url.indexOf("/photos/");
        return i < 0 ? null : url.substring(i + 8).replaceAll("\\.[a-z]+$", "");
    }

    @SuppressWarnings("unchecked")
    private String tagName(String id) {
        for (String g : TAG_GROUPS) {
            Map<String, Object> tags = (Map<String, Object>) st.taglist.get(g);
            if (tags != null && tags.containsKey(id)) return "" + tags.get(id);
        }
        return null;
    }

    private String tagNames(Map<String, Object> m) {
        StringJoiner j = new StringJoiner("~");
        for (String id : st.tagIds(m)) { String n = tagName(id); if (n != null) j.add(n); }
        return j.toString();
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> tagsInfo(Map<String, Object> m) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String g : TAG_GROUPS) {
            Map<String, Object> tags = (Map<String, Object>) st.taglist.get(g);
            StringJoiner j = new StringJoiner("~");
            for (String id : st.tagIds(m)) if (tags != null && tags.containsKey(id)) j.add("" + tags.get(id));
            out.put(g, j.toString());
        }
        return out;
    }

    private Map<String, String> profileInfo(Map<String, Object> viewer, Map<String, Object> m) {
        Map<String, String> info = new LinkedHashMap<>();
        String[] keys = {"AGE", "GENDER", "LOCATION", "CITY", "STATE", "COUNTRYSELECTED", "BIO", "BIOVALIDATED", "MOTHERTONGUE", "RELIGION",
                "CASTE", "CASTEOTHERS", "HEIGHT", "INCMS", "EDUCATIONDETAILS", "EDUCATIONDETAILSOTHERS", "OCCUPATIONDETAILS",
                "OCCUPATIONDETAILSOTHERS", "INCOMEDETAILS", "MARITALSTATUS", "TRUSTBADGESTATUS", "TIMECREATED"};
        info.put("NAME", viewer == m ? "" + m.get("NAME") : shownName(m));
        for (String k : keys) info.put(k, String.valueOf(m.get(k)));
        info.put("TAGS", tagNames(m));
        info.put("MATCHIFIEDPOPUP", viewer != m && st.has(st.likes, (String) m.get("ID"), (String) viewer.get("ID")) ? "1" : "0");
        info.put("TOTALFBFRIENDS", "" + m.get("FBFRIENDS"));
        info.put("TOTALFBLIKES", "0");
        return info;
    }

    private Map<String, Object> gift(String from, String to) {
        Map<String, Object> last = null;
        for (Map<String, Object> g : st.giftsSent) if (from.equals(g.get("FROM")) && to.equals(g.get("TO"))) last = g;
        return last;
    }

    private Map<String, Object> catalogueGift(String id) {
        for (Map<String, Object> g : st.giftCatalogue) if (String.valueOf(g.get("GIFTID")).equals(id)) return g;
        return null;
    }

    /** The pair's match score: the share (in %) of the viewer's tags that m has too. */
    private String score(Map<String, Object> viewer, Map<String, Object> m) {
        int shared = 0;
        for (String t : st.tagIds(viewer)) if (st.tagIds(m).contains(t)) shared++;
        return "" + (st.tagIds(viewer).isEmpty() ? 0 : 100 * shared / st.tagIds(viewer).size());
    }

    /** ProfileResponse for m as seen by viewer; APITYPE is echoed. */
    private Map<String, Object> profile(Map<String, Object> viewer, Map<String, Object> m, int apiType) {
        if (m == null) { Map<String, Object> o = reply(0, "Profile not available"); o.put("APITYPE", apiType); return o; }
        String vid = (String) viewer.get("ID"), id = (String) m.get("ID");
        if (m != viewer) st.act(st.views, vid, id);
        Map<String, Object> o = reply(1, "Success");
        o.put("APITYPE", apiType);
        boolean own = viewer == m;
        Map<String, Object> gave = gift(vid, id), got = gift(id, vid);
        int stat = own ? 0 : st.matched(vid, id) ? 5 : got != null && !st.has(st.likes, vid, id) ? 4 : gave != null ? 3
                : st.has(st.likes, vid, id) ? 0 : 1;
        o.put("ACTIONSTAT", stat);
        o.put("SCORES", score(viewer, m));
        o.put("PHOTOAVAILABLE", st.photoIds(viewer).isEmpty() ? "0" : "1");
        o.put("VALIDATED", viewer.get("VALIDATED"));
        List<String> urls = photoUrls(m);
        o.put("PROFILEPHOTO", urls);
        o.put("PROFILEPHOTOSTATUS", new ArrayList<>(st.statuses(m)));
        o.put("TOTALPROFILEPHOTO", urls.size());
        o.put("PROFILEINFO", profileInfo(viewer, m));
        Map<String, Object> pd = new LinkedHashMap<>();
        pd.put("PHOTOURL", urls);
        pd.put("PHOTODESC", Collections.nCopies(urls.size(), ""));
        o.put("PHOTODETAILS", pd);
        o.put("TAGSINFO", tagsInfo(m));
        if (own) o.put("TAGLIST", st.taglist);
        o.put("CITYLIST", st.cities.getOrDefault(String.valueOf(m.get("STATE")), new LinkedHashMap<>()));
        o.put("MEMBERFRIENDSCOUNT", "" + m.get("FBFRIENDS"));
        o.put("TOTALFBFRIENDS", Integer.parseInt("" + m.get("FBFRIENDS")));
        o.put("TOTALFBFRIENDSCOUNT", Integer.parseInt("" + m.get("FBFRIENDS")));
        for (String k : new String[]{"MEMBERMUTUALFRIENDSCOUNT", "MEMBERLIKESCOUNT", "MUTFRIENDSCOUNT", "MUTLIKESCOUNT", "TOTALFBLIKES", "LINKEDIN_CONNECTIONS"}) o.put(k, 0);
        for (String k : new String[]{"MEMBERLIKESLIST", "MEMBERMUTUALFRIENDSLIST", "MUTFRIENDS", "MUTLIKES", "FBFRIENDS", "FBLIKES"}) o.put(k, new ArrayList<>());
        Map<String, Object> g = got != null ? got : gave;
        Map<String, Object> cg = g == null ? null : catalogueGift("" + g.get("GIFTID"));
        o.put("GIFTEDSTATUS", got != null ? "2" : gave != null ? "1" : "0");
        o.put("GIFTNAME", cg == null ? "" : cg.get("GIFTNAME"));
        o.put("GIFTIMAGEURL", cg == null ? "" : srv.photoUrl("" + cg.get("GIFTIMAGE")));
        o.put("GIFTMESSAGE", g == null ? "" : g.get("GIFTMESSAGE"));
        return o;
    }

    // ---- login and registration ----

    private Map<String, Object> loginFields(Map<String, Object> m, String reqType) {
        Map<String, Object> o = reply(1, "Success");
        o.put("REQTYPE", reqType);
        o.put("TOKENID", m.get("TOKENID"));
        o.put("ENCRYPTIONID", m.get("ENCID"));
        o.put("MEMBERID", m.get("ID"));
        o.put("MEMBERNAME", m.get("NAME"));
        String name = "" + m.get("NAME");
        o.put("MEMBERSHORTNAME", name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name);
        o.put("MEMBERAGE", m.get("AGE"));
        o.put("MEMBERGENDER", m.get("GENDER"));
        o.put("MEMBERLOCATION", m.get("LOCATION"));
        o.put("MEMBERPHOTOMAIN", mainPhoto(m));
        o.put("MEMBERFBPHOTO", m.getOrDefault("FBPHOTO", "[]"));
        o.put("PHOTOAVAILABLE", st.photoIds(m).isEmpty() ? "0" : "1");
        o.put("MOBILEVERIFIED", m.get("MOBILEVERIFIED"));
        o.put("TAGS", tagNames(m));
        o.put("VALIDATED", m.get("VALIDATED"));
        o.put("MEMBERAVAILCREDITS", "" + m.get("CREDITS"));
        o.put("TOTALCREDITS", "" + newReferralCredits(m));
        o.put("MEMBERREGCREDITS", "" + m.getOrDefault("REGCREDITS", "0"));
        o.put("REFERALCREDITS", "" + m.getOrDefault("REFERALCREDITS", "0"));
        o.put("MEMBERPROMOCODE", m.get("PROMOCODE"));
        for (String k : SETTINGS.values()) o.put(k, setting(m, k));
        o.put("NOTIFICATIONDAILY", setting(m, "NOTIFICATIONDAILY"));
        o.put("NOTIFICATIONMATCHES", setting(m, "NOTIFICATIONMATCHES"));
        o.put("MEMBERLOGINDATE", State.stamp(System.currentTimeMillis()));
        o.put("MEMBERLIKESRECEIVEDCOUNT", "" + listMembers((String) m.get("ID"), "2").size());
        o.put("MEMBERDILSCOUNT", "0");
        o.put("MEMBERDILSLEFT", "0");
        o.put("MEMBERDILSEXPIRY", "");
        o.put("MEMBERDILSEXPIRY_VALUE", "");
        o.put("MEMBERDILSRENEW", "0");
        o.put("PAIDSTATUS", "0");
        o.put("FASTERRESPONSE", "");
        o.putAll(st.appVersion);
        o.putAll(st.promotion);
        o.put("APISOCKET", srv.baseUrl());
        return o;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> login(Req r) throws Exception {
        String reqType = r.get("REQTYPE", "1");
        if (reqType.equals("2")) {
            Map<String, Object> m = st.memberByFbid(r.get("FBID"), r.get("FBEMAIL"));
            if (m == null) {
                Map<String, Object> o = reply(32, "Please complete your registration");
                o.put("REQTYPE", "2");
                Map<String, String> prefill = new LinkedHashMap<>();
                Map<String, Object> info = new HashMap<>();
                try { info = (Map<String, Object>) ((Map<String, Object>) State.JSON.readValue(r.get("FBDATA", "{}"), Map.class)).get("me_info"); } catch (Exception ignored) { }
                if (info == null) info = new HashMap<>();
                prefill.put("NAME", ChatSocket.str(info.get("name")));
                prefill.put("EMAIL", r.get("FBEMAIL", ChatSocket.str(info.get("email"))));
                prefill.put("GENDER", ChatSocket.str(info.get("sex")));
                String dob = ChatSocket.str(info.get("birthday_date"));
                if (!dob.isEmpty() && !prefill.get("GENDER").isEmpty()) prefill.put("DOB", dob);
                prefill.put("MARITALSTATUS", "");
                prefill.put("MARIALSTATUSSHOWERR", "0");
                prefill.put("DOBSHOWERR", "0");
                o.put("PREFILLDATA", prefill);
                return o;
            }
            if ("1".equals(m.get("LOCKED"))) { Map<String, Object> o = reply(33, "Your account is locked. Please contact support."); o.put("REQTYPE", "2"); return o; }
            m.put("TOKENID", UUID.randomUUID().toString().replace("-", ""));
            m.put("FBACCESSTOKEN", r.get("FBACCESSTOKEN", ""));
            return loginReply(r, m, "2");
        }
        Map<String, Object> m = st.member(r.get("MEMBERID"));
        if (m == null || !String.valueOf(m.get("TOKENID")).equals(r.get("TOKENID")) || !String.valueOf(m.get("ENCID")).equals(r.get("ENCID"))) {
            Map<String, Object> o = reply(0, "Your session has expired. Please log in again.");
            o.put("REQTYPE", "1");
            return o;
        }
        return loginReply(r, m, "1");
    }

    /** A login's reply: a new version when State's version code is above the app's, and the new referral credits, now announced. */
    private Map<String, Object> loginReply(Req r, Map<String, Object> m, String reqType) {
        Map<String, Object> o = loginFields(m, reqType);
        o.put("NEWAPIAVAILABLE", num(st.appVersion.get("APIVERSIONCODE"), 0) > num(r.get("APPVERSIONCODE"), 0) ? 1 : 0);
        m.put("REFERALANNOUNCED", m.getOrDefault("REFERALCREDITS", "0"));
        return o;
    }

    /** Referral credits earned (by invites, module 7's REFERCODE) since a login reply last announced them. */
    private int newReferralCredits(Map<String, Object> m) {
        return num(m.get("REFERALCREDITS"), 0) - num(m.get("REFERALANNOUNCED"), 0);
    }

    private Map<String, Object> options() {
        Map<String, Object> o = reply(1, "Success");
        o.putAll(st.options);
        return o;
    }

    private static final String[] EDITABLE = {"NAME", "MARITALSTATUS", "MOTHERTONGUE", "RELIGION", "CASTE", "HEIGHT", "EDUCATIONDETAILS",
            "OCCUPATIONDETAILS", "INCOMEDETAILS", "COUNTRYSELECTED", "STATE", "CITY", "BIO"};

    private void applyProfile(Req r, Map<String, Object> m) {
        for (String k : EDITABLE) if (r.get(k) != null) m.put(k, r.get(k));
        if (!r.get("CASTETXT", "").isEmpty()) m.put("CASTEOTHERS", r.get("CASTETXT"));
        if (!r.get("EDUCATIONDETAILSTXT", "").isEmpty()) m.put("EDUCATIONDETAILSOTHERS", r.get("EDUCATIONDETAILSTXT"));
        if (!r.get("OCCUPATIONDETAILSTXT", "").isEmpty()) m.put("OCCUPATIONDETAILSOTHERS", r.get("OCCUPATIONDETAILSTXT"));
        String city = "" + m.get("CITY"), state = "" + m.get("STATE");
        m.put("LOCATION", city.isEmpty() || city.equals(state) ? state : city + ", " + state);
        String h = "" + m.get("HEIGHT");
        String[] ft = {"4ft", "5ft", "6ft", "7ft"};
        for (String f : ft) if (h.startsWith(f)) {
            int feet = f.charAt(0) - '0', inch = h.contains("in") ? Integer.parseInt(h.replaceAll(".*ft *", "").replace("in", "").trim()) : 0;
            m.put("INCMS", "" + Math.round((feet * 12 + inch) * 2.54));
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> register(Req r) throws Exception {
        Map<String, Object> m = st.memberByFbid(r.get("FBID"), r.get("FBEMAILID"));
        String refer = r.get("REFERCODE", "").trim();
        Map<String, Object> referrer = null;
        if (!refer.isEmpty()) {
            for (Map<String, Object> x : st.members.values()) if (refer.equalsIgnoreCase("" + x.get("PROMOCODE"))) referrer = x;
            if (referrer == null) return reply(14, "Invalid referral code. Do you want to continue without it?");
        }
        if (m == null) {
            m = st.newMember();
            m.put("FBID", r.get("FBID", ""));
            m.put("EMAIL", r.get("FBEMAILID", ""));
            m.put("GENDER", r.get("GENDER", "M"));
            m.put("DOB", r.get("DOB", ""));
            m.put("FBPHOTO", r.get("FBPHOTO", "[]"));
            m.put("FBACCESSTOKEN", r.get("FBACCESSTOKEN", ""));
            m.put("UTMSOURCE", r.get("UTMSOURCE", ""));
            m.put("AGE", "" + age(r.get("DOB", "")));
            m.put("BIOVALIDATED", "0");
            m.put("REGCREDITS", "50");
            try { Map<String, Object> fb = State.JSON.readValue(r.get("FBDETAILS", "{}"), Map.class);
                  Map<String, Object> info = (Map<String, Object>) fb.get("me_info");
                  if (info != null && info.get("friend_count") != null) m.put("FBFRIENDS", Integer.parseInt("" + info.get("friend_count"))); } catch (Exception ignored) { }
            applyProfile(r, m);
            if (referrer != null) {
                referrer.put("CREDITS", st.credits(referrer) + 10);
                referrer.put("REFERALCREDITS", "" + (Integer.parseInt("" + referrer.getOrDefault("REFERALCREDITS", "0")) + 10));
            }
            for (Map<String, Object> l : st.likesOnRegister)
                if (String.valueOf(l.get("toFbid")).equals(m.get("FBID")) && st.member("" + l.get("from")) != null) st.like("" + l.get("from"), (String) m.get("ID"));
        }
        Map<String, Object> o = reply(1, "Registered successfully");
        for (String k : new String[]{"TOKENID", "MEMBERAGE", "MEMBERNAME", "MEMBERGENDER", "MEMBERLOCATION", "MEMBERPHOTOMAIN", "MOBILEVERIFIED", "PHOTOAVAILABLE", "MEMBERPROMOCODE", "MEMBERID", "ENCRYPTIONID", "MEMBERAVAILCREDITS", "REQTYPE"})
            o.put(k, loginFields(m, "2").get(k));
        o.put("MEMBERCOUNTRYCODE", "+91");
        o.put("SHOWMYMATCHESPROMOPOPUP", st.promotion.get("SHOWMYMATCHESPROMOPOPUP"));
        o.put("GOTREWARDPOPUP", referrer != null ? "1" : "0");
        o.put("INVITEREWARDPOPUP", "0");
        return o;
    }

    private static int age(String dob) {
        for (String f : new String[]{"d MMM, yyyy", "MM/dd/yyyy", "yyyy-MM-dd"}) {
            try {
                Calendar b = Calendar.getInstance();
                b.setTime(new SimpleDateFormat(f, Locale.ENGLISH).parse(dob));
                Calendar now = Calendar.getInstance();
                int a = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
                if (now.get(Calendar.DAY_OF_YEAR) < b.get(Calendar.DAY_OF_YEAR)) a--;
                return a;
            } catch (Exception ignored) { }
        }
        return 25;
    }

    /** Module 7 in edit mode: interests (TAGS ids), personal details, or the main-photo crop (multipart, EDITPROFILELAYOUT=1). */
    private Map<String, Object> editProfile(Req r, Map<String, Object> m) {
        if (m == null) return reply(0, "Member not found");
        if (r.get("EDITPROFILELAYOUT") != null) {
            List<String> ids = st.photoIds(m);
            int p = Math.max(0, Integer.parseInt(r.get("PHOTOMAININDEX", "1")) - 1);
            String newId = "m" + m.get("ID") + "_" + st.nextSeq.getAndIncrement();
            if (!r.files.isEmpty()) st.photos.put(newId, r.files.get(0));
            else st.photos.put(newId, srv.photoBytes(ids.isEmpty() ? newId : ids.get(0)));
            String oldMain = ids.isEmpty() ? null : ids.get(0);
            List<String> stat = st.statuses(m);
            if (ids.isEmpty()) { ids.add(newId); stat.add("1"); }
            else if (p == 0 || p >= ids.size()) { ids.set(0, newId); stat.set(0, "1"); }
            else { ids.set(p, oldMain); stat.set(p, "1"); ids.set(0, newId); stat.set(0, "1"); }
            Map<String, Object> o = reply(1, "Main photo changed");
            o.put("MEMBERPHOTOMAIN", mainPhoto(m));
            o.put("LOGINID", m.get("ID"));
            return o;
        }
        if ("ABOUTYOU".equals(r.get("APITYPE"))) {
            List<String> ids = new ArrayList<>();
            for (String t : r.get("TAGS").split("~")) if (tagName(t.trim()) != null && !ids.contains(t.trim())) ids.add(t.trim());
            st.tagIds(m).clear();
            st.tagIds(m).addAll(ids);
        } else {
            applyProfile(r, m);
            if (r.get("BIO") != null) m.put("BIOVALIDATED", "1");
        }
        Map<String, Object> o = reply(1, "Profile updated successfully");
        Map<String, Object> f = loginFields(m, "1");
        for (String k : new String[]{"TOKENID", "ENCRYPTIONID", "MEMBERID", "MEMBERNAME", "MEMBERAGE", "MEMBERGENDER", "MEMBERLOCATION", "MEMBERPHOTOMAIN", "PHOTOAVAILABLE", "MOBILEVERIFIED", "TAGS"})
            o.put(k, f.get(k));
        return o;
    }

    /** Bytes for a Facebook photo URL: fetched when it is on this loopback server, otherwise drawn. */
    private byte[] fetch(String url) {
        try {
            URL u = new URL(url);
            if (u.getHost().equals("127.0.0.1") && (u.getPath().startsWith("/photos/") || u.getPath().startsWith("/fbphoto/")))
                return srv.photoBytes(u.getPath().substring(u.getPath().lastIndexOf('/') + 1).replaceAll("\\.[a-z]+$", ""));
            if (u.getHost().equals("127.0.0.1") || u.getHost().equals("localhost")) {
                HttpURLConnection c = (HttpURLConnection) u.openConnection();
                c.setConnectTimeout(2000);
                c.setReadTimeout(2000);
                try (InputStream in = c.getInputStream()) { return in.readAllBytes(); }
            }
        } catch (Exception ignored) { }
        return srv.photoBytes("fb" + Math.abs(url.hashCode()));
    }

    /** Module 8: registration photos (fblist[i] + upfiles[], avatorindex/avatorfrom), or edit-mode adds (MODE=EDIT, POSITION, IMAGEURL). */
    private Map<String, Object> photoUpload(Req r, Map<String, Object> m) {
        boolean edit = r.get("MODE", "").equals("EDIT");
        List<String> fbIds = new ArrayList<>(), devIds = new ArrayList<>(), fbActual = new ArrayList<>();
        List<String> fbKeys = new ArrayList<>();
        for (String k : r.p.keySet()) if (k.startsWith("fblist[")) fbKeys.add(k);
        fbKeys.sort(Comparator.comparingInt(k -> { try { return Integer.parseInt(k.substring(7, k.length() - 1)); } catch (Exception e) { return 0; } }));
        for (String k : fbKeys) {
            String url = r.get(k);
            String pid = st.addPhoto(m, fetch(url));
            fbIds.add(pid);
            fbActual.add(srv.photoUrl(pid) + "~#~" + url);
        }
        for (byte[] f : r.files) devIds.add(st.addPhoto(m, f));
        if (edit && r.get("POSITION") != null) { // uploads run in parallel and arrive in any order: each photo goes to the slot the app shows it in
            int pos = num(r.get("POSITION"), 0);
            List<String> ids = st.photoIds(m);
            for (String pid : devIds) {
                ids.remove(pid);
                int at = Math.min(pos, ids.size());
                while (at > 0 && st.earlySlots.getOrDefault(ids.get(at - 1), -1) > pos) at--; // before a later slot that came first
                ids.add(at, pid);
                st.earlySlots.put(pid, pos++);
            }
            st.earlySlots.entrySet().removeIf(e -> ids.indexOf(e.getKey()) < 0 || ids.indexOf(e.getKey()) >= e.getValue());
        }
        List<String> stat = st.statuses(m);
        for (int i = 0; i < stat.size(); i++) stat.set(i, "1");
        if (!edit) {
            int idx = Integer.parseInt(r.get("avatorindex", "1")) - 1;
            List<String> from = r.get("avatorfrom", "1").equals("2") ? devIds : fbIds;
            if (idx >= 0 && idx < from.size()) { st.photoIds(m).remove(from.get(idx)); st.photoIds(m).add(0, from.get(idx)); }
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("RESPONSECODE", "1");
        o.put("MESSAGE", "Photos uploaded successfully");
        o.put("LOGINID", m.get("ID"));
        o.put("MEMBERPHOTOMAIN", mainPhoto(m));
        String last = !devIds.isEmpty() ? devIds.get(devIds.size() - 1) : !fbIds.isEmpty() ? fbIds.get(fbIds.size() - 1) : null;
        o.put("LASTPHOTOADDEDURL", last == null ? "" : srv.photoUrl(last));
        o.put("LASTPHOTOADDEDINDEX", last == null ? -1 : st.photoIds(m).indexOf(last));
        o.put("POSITION", r.get("POSITION", ""));
        if (r.get("IMAGEURL") != null) o.put("IMAGEURL", r.get("IMAGEURL"));
        o.put("FBACTUALFILE", fbActual);
        return o;
    }

    /** Module 10 (MobileVerificationAuto): REQTYPE 1 + COUNTRYCODE + MOBILENO stores the number and "sends" a PIN (kept in
     *  state.pins); REQTYPE 2 (SMS arrived / missed call made) marks the member verified. A PIN param, when sent, must match. */
    private Map<String, Object> phoneVerify(Req r, Map<String, Object> m) {
        String number = r.get("MOBILENO", r.get("MOBILENUMBER", r.get("MOBILE", ""))).trim();
        String pin = r.get("PIN", r.get("OTP", ""));
        String reqType = r.get("REQTYPE", "1");
        if (!number.isEmpty()) { m.put("MOBILE", number); m.put("COUNTRYCODE", r.get("COUNTRYCODE", "+91")); }
        Map<String, Object> o;
        if (String.valueOf(m.get("MOBILE")).isEmpty()) o = reply(2, "Please enter a valid mobile number");
        else if (reqType.equals("1") && pin.isEmpty()) {
            String code = String.format("%04d", 1000 + Math.abs(("" + m.get("ID") + m.get("MOBILE")).hashCode()) % 9000);
            st.pins.put((String) m.get("ID"), code);
            o = reply(1, "An SMS with your PIN has been sent to " + m.get("COUNTRYCODE") + " " + m.get("MOBILE"));
        } else if (pin.isEmpty() || pin.equals(st.pins.get(m.get("ID")))) {
            m.put("MOBILEVERIFIED", "1");
            o = reply(1, "Your mobile number is verified");
        } else o = reply(2, "The PIN does not match");
        o.put("REQTYPE", reqType);
        Map<String, Object> f = loginFields(m, reqType);
        for (String k : new String[]{"TOKENID", "ENCRYPTIONID", "MEMBERID", "MEMBERNAME", "MEMBERGENDER", "PHOTOAVAILABLE", "MEMBERPHOTOMAIN", "MOBILEVERIFIED", "MEMBERLOCATION"})
            o.put(k, f.get(k));
        return o;
    }

    private Map<String, Object> gcm(Req r, Map<String, Object> m) {
        if (m != null) m.put("GCMID", r.get("REGISTERID", ""));
        return reply(1, "Success");
    }

    /** Calls whose data is only kept (install register, feedback, report abuse, icebreaker picks). */
    private Map<String, Object> record(Req r, Map<String, Object> me, int module) {
        Map<String, Object> e = new LinkedHashMap<>(r.p);
        e.put("module", module);
        (module == 29 || module == 42 ? st.feedback : module == 30 ? st.reports : st.events).add(e);
        return reply(1, module == 30 ? "Thank you for reporting" : "Success");
    }

    // ---- home feed ----

    private Map<String, Object> photos(Map<String, Object> me, Map<String, Object> p) {
        Map<String, Object> o = reply(p == null ? 0 : 1, p == null ? "No photos" : "Success");
        List<String> urls = p == null ? new ArrayList<>() : photoUrls(p);
        o.put("PHOTOURL", urls);
        o.put("PHOTODESC", Collections.nCopies(urls.size(), ""));
        o.put("TOTALPHOTOS", urls.size());
        o.put("SHOWACTIONIMAGE", p != null && !st.has(st.likes, (String) me.get("ID"), (String) p.get("ID")) ? 1 : 0);
        o.put("PARTNERID", p == null ? 0 : Integer.parseInt((String) p.get("ID")));
        o.put("LOGINID", Integer.parseInt((String) me.get("ID")));
        o.put("PARTNERNAME", p == null ? "" : shownName(p));
        return o;
    }

    /** A member that id reported or sent a gift to is not offered again (the app moves past such a card). */
    private boolean reportedOrGifted(String id, String pid) {
        synchronized (st) {
            for (Map<String, Object> e : st.reports) if (id.equals(e.get("MEMBERID")) && pid.equals(e.get("REPORTID"))) return true;
            for (Map<String, Object> g : st.giftsSent) if (id.equals(g.get("FROM")) && pid.equals(g.get("TO"))) return true;
        }
        return false;
    }

    private boolean hidden(Map<String, Object> me, Map<String, Object> p) {
        String a = (String) me.get("ID"), b = (String) p.get("ID");
        return st.has(st.blocks, a, b) || st.has(st.blocks, b, a) || "1".equals(p.get("DELETED"));
    }

    private Map<String, Object> findMatches(Req r, Map<String, Object> me) {
        String id = (String) me.get("ID");
        Set<String> queued = new HashSet<>(Arrays.asList(r.get("REMAINID", "").replaceAll("[\\[\\] ]", "").split(",")));
        // the app's PPEMPTY retry carries no REMAINID: leave out the ids it sent last time (it already holds them)
        if (r.get("REMAINID") != null) lastRemain.put(id, queued);
        else if ("1".equals(r.get("PPEMPTY"))) queued = lastRemain.getOrDefault(id, queued);
        Map<String, Object> pref = st.preferences.get(id);
        Map<String, Object> found = new LinkedHashMap<>();
        for (Map<String, Object> p : st.members.values()) {
            String pid = (String) p.get("ID");
            if (pid.equals(id) || p.get("GENDER").equals(me.get("GENDER")) || hidden(me, p) || queued.contains(pid)) continue;
            if (st.has(st.likes, id, pid) || st.has(st.skips, id, pid) || st.has(st.later, id, pid) || reportedOrGifted(id, pid)) continue;
            if ("F".equals(me.get("GENDER")) && setting(p, "NOTIFICATIONHIDEMEFEMALE").equals("1")) continue;
            if (!fits(pref, p)) continue;
            found.put(pid, profile(me, p, 1));
            if (found.size() == 10) break;
        }
        Map<String, Object> o = reply(1, found.isEmpty() ? "No new matches" : "Success");
        o.put("TOTALMATCHES", found.size());
        o.put("MATCHES", found);
        o.put("LOGINID", id);
        o.put("APITYPE", Integer.parseInt(r.get("APITYPE", "1")));
        o.put("SCORES", found.isEmpty() ? "0" : score(me, st.member(found.keySet().iterator().next())));
        o.put("VALIDATED", me.get("VALIDATED"));
        o.put("VALIDATEDMESSAGE", "");
        o.put("PHOTOAVAILABLE", st.photoIds(me).isEmpty() ? "0" : "1");
        o.put("TOTALCREDITS", "" + newReferralCredits(me));
        o.put("REFERALCREDITS", "" + me.getOrDefault("REFERALCREDITS", "0"));
        return o;
    }

    private static int num(Object o, int def) {
        try { return Integer.parseInt(String.valueOf(o).trim()); } catch (Exception e) { return def; }
    }

    /** Module 13: ACTIONTYPE 1 like, 2 skip, 3 decide later, 4 block. */
    private Map<String, Object> likeSkip(Req r, Map<String, Object> me) {
        String id = (String) me.get("ID"), pid = r.get("PARTNERID", "");
        Map<String, Object> p = st.member(pid);
        if (p == null) return reply(0, "Member not found");
        String type = r.get("ACTIONTYPE", "1");
        boolean match = false;
        switch (type) {
            case "1": match = st.like(id, pid); break;
            case "2": st.act(st.skips, id, pid); if (st.later.get(id) != null) st.later.get(id).remove(pid); break;
            case "3": st.act(st.later, id, pid); break;
            case "4": st.act(st.blocks, id, pid); st.matches.remove(State.pair(id, pid)); me.put("BLOCKREASON_" + pid, r.get("BLOCKREASON", "")); break;
        }
        Map<String, Object> o = reply(1, match ? "It's a match!" : "Success");
        o.put("ACTIONTYPE", Integer.parseInt(type));
        o.put("NOTIFICATIONTYPE", match ? "2" : type.equals("1") ? "1" : "");
        o.put("PARTNERID", pid);
        o.put("PARTNERMESSAGE", match ? "You and " + shownName(p) + " are matchified." : "");
        return o;
    }

    // ---- lists ----

    private Map<String, Long> listMembers(String id, String type) {
        Map<String, Long> out = new LinkedHashMap<>();
        switch (type) {
            case "1": out.putAll(st.likes.getOrDefault(id, Collections.emptyMap())); break;
            case "2": for (Map.Entry<String, Map<String, Long>> e : st.likes.entrySet()) if (e.getValue().containsKey(id) && !st.has(st.likes, id, e.getKey())) out.put(e.getKey(), e.getValue().get(id)); break;
            case "8": out.putAll(st.later.getOrDefault(id, Collections.emptyMap())); break;
            case "9": out.putAll(st.skips.getOrDefault(id, Collections.emptyMap())); break;
            case "10":
                for (Map.Entry<String, Long> e : st.matches.entrySet()) {
                    String[] ab = e.getKey().split("-");
                    if (ab[0].equals(id)) out.put(ab[1], e.getValue());
                    else if (ab[1].equals(id)) out.put(ab[0], e.getValue());
                }
                for (Map<String, Object> m : st.messages) {
                    String other = id.equals(m.get("userid")) ? (String) m.get("rid") : id.equals(m.get("rid")) ? (String) m.get("userid") : null;
                    if (other != null) out.put(other, Long.parseLong("" + m.get("time")) * 1000);
                }
                break;
        }
        return out;
    }

    private Map<String, String> listRecord(Map<String, Object> me, Map<String, Object> p, String type, long when) {
        String id = (String) me.get("ID"), pid = (String) p.get("ID");
        Map<String, String> rec = new LinkedHashMap<>();
        Map<String, String> info = profileInfo(me, p);
        rec.putAll(info);
        rec.put("PHOTOURL", mainPhoto(p));
        rec.put("PARTNERID", pid);
        rec.put("GIFTSTATUS", gift(id, pid) != null ? "1" : gift(pid, id) != null ? "2" : "0");
        rec.put("TOTALPROFILEPHOTO", "" + st.photoIds(p).size());
        rec.put("MEMBERFRIENDSCOUNT", "" + p.get("FBFRIENDS"));
        StringJoiner ti = new StringJoiner("||");
        for (Map.Entry<String, String> e : tagsInfo(p).entrySet()) if (!e.getValue().isEmpty()) ti.add(e.getKey() + "##" + e.getValue());
        rec.put("TAGSINFO", ti.toString());
        String date = State.stamp(when);
        rec.put("LIKEDON", date);
        rec.put("VIEWEDON", st.views.getOrDefault(pid, Collections.emptyMap()).containsKey(id) ? State.stamp(st.views.get(pid).get(id)) : "");
        rec.put("LIKEDSTATUS", st.has(st.likes, pid, id) ? "1" : "0");
        rec.put("LIKEDACTIONON", date);
        rec.put("PROFILESTATUS", "1".equals(p.get("DELETED")) ? "2" : "1");
        if (type.equals("10")) {
            List<Map<String, Object>> conv = st.conversation(id, pid);
            Map<String, Object> last = conv.isEmpty() ? null : conv.get(conv.size() - 1);
            rec.put("CHATMESSAGE", last == null ? "" : "" + last.get("message"));
            rec.put("ANONYMOUS", last == null ? "0" : "" + last.get("anonymous"));
            boolean unread = last != null && id.equals(last.get("rid")) && !"2".equals(last.get("status"));
            rec.put("READSTATUS", unread ? "1" : "0");
            rec.put("READDATE", date);
            rec.put("MSGACTIONSTATUS", last == null ? "0" : "1");
            rec.put("MSGACTIONON", date);
            rec.put("MESSAGEDATE", last == null ? "0" : State.stamp(Long.parseLong("" + last.get("time")) * 1000));
            rec.put("CHATINITIATED", last == null ? "0" : "1");
        }
        return rec;
    }

    /** Modules 4 and 46: ACTIONTYPE 1 likes sent, 2 likes received and not liked back, 10 conversations, 8 decide later, 9 ignored; START..END inclusive. */
    private Map<String, Object> list(Req r, Map<String, Object> me, int module) {
        String id = (String) me.get("ID"), type = r.get("ACTIONTYPE", module == 46 ? "8" : "1");
        List<Map.Entry<String, Long>> all = new ArrayList<>(listMembers(id, type).entrySet());
        // a conversation with a member who has since deleted her account stays listed, with PROFILESTATUS 2
        all.removeIf(e -> st.member(e.getKey()) == null ? !"10".equals(type) || !st.members.containsKey(e.getKey()) : hidden(me, st.member(e.getKey())) || e.getKey().equals(id));
        all.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        int start = num(r.get("START"), 0), end = num(r.get("END"), 20);
        Map<String, Object> recs = new LinkedHashMap<>();
        List<String> ids = new ArrayList<>();
        for (int i = start; i <= end && i < all.size(); i++) {
            Map.Entry<String, Long> e = all.get(i);
            recs.put(e.getKey(), listRecord(me, st.members.get(e.getKey()), type, e.getValue()));
            ids.add(e.getKey());
        }
        Map<String, Object> o = reply(1, type);
        String[] titles = {"1", "Likes", "2", "Liked me", "8", "Decide later", "9", "Ignored", "10", "Conversations"};
        String title = type;
        for (int i = 0; i < titles.length; i += 2) if (titles[i].equals(type)) title = titles[i + 1];
        o.put("HEADERCONT", title + " (" + all.size() + ")");
        o.put("TOTALRECORDS", all.size());
        o.put("LIKERECEIVEDCOUNT", listMembers(id, "2").size());
        o.put("LOGINID", Integer.parseInt(id));
        o.put("NAME", me.get("NAME"));
        o.put("RECORDFROM", "" + start);
        o.put("RecordMemberId", ids);
        o.put("RECORDLIST", recs);
        return o;
    }

    private Map<String, Object> notifications(Req r, Map<String, Object> me) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> n : st.notifications) if (me.get("ID").equals(n.get("MEMBER"))) mine.add(0, n);
        int start = num(r.get("START"), 0), end = num(r.get("END"), 20);
        List<Map<String, String>> out = new ArrayList<>();
        for (int i = start; i <= end && i < mine.size(); i++) {
            Map<String, Object> n = mine.get(i);
            Map<String, String> rec = new LinkedHashMap<>();
            for (String k : new String[]{"NOTIFICATIONID", "PARTNERID", "NOTIFICATIONTYPE", "NOTIFICATIONMESSAGE", "NOTIFICATIONTIME", "NOTIFICATIONSTATUS"}) rec.put(k, "" + n.get(k));
            Map<String, Object> p = st.member("" + n.get("PARTNERID"));
            rec.put("PARTNERIMAGE", p == null ? "" : mainPhoto(p));
            out.add(rec);
        }
        Map<String, Object> o = reply(1, "Success");
        o.put("TOTALRECORDS", mine.size());
        o.put("LOGINID", me.get("ID"));
        o.put("RECORDLIST", out);
        return o;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> settings(Req r, Map<String, Object> me) {
        String key = SETTINGS.get(r.get("ACTIONTYPE", ""));
        if (key != null) ((Map<String, String>) me.get("SETTINGS")).put(key, r.get("ACTION", "0"));
        Map<String, Object> o = reply(key == null ? 0 : 1, key == null ? "Unknown setting" : "Settings saved");
        o.put("ACTION", num(r.get("ACTION"), 0));
        o.put("ACTIONTYPE", num(r.get("ACTIONTYPE"), 0));
        o.put("LOGINID", me.get("ID"));
        return o;
    }

    // ---- trust badges ----

    private Map<String, Map<String, Object>> badgeMap(Map<String, Object> me) {
        return st.badges.computeIfAbsent((String) me.get("ID"), k -> new LinkedHashMap<>());
    }

    private Map<String, Object> badgeUpload(Req r, Map<String, Object> me) {
        if (r.files.isEmpty()) return reply(2, "Please choose a document");
        String pid = "doc" + me.get("ID") + "_" + st.nextSeq.getAndIncrement();
        st.photos.put(pid, r.files.get(0));
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("STATUS", 1);
        doc.put("URL", srv.photoUrl(pid));
        doc.put("LEVEL", r.get("CERTIFICATELEVEL", ""));
        badgeMap(me).put(r.get("BADGETYPE", "3") + "/" + r.get("CERTIFICATETYPE", "1"), doc);
        return reply(1, "Your document has been uploaded and will be verified soon");
    }

    private Map<String, Object> badges(Map<String, Object> me) {
        Map<String, Map<String, Object>> docs = badgeMap(me);
        Map<String, Object> o = reply(1, "Success");
        String[][] idDocs = {{"1", "DRIVINGLICENSE"}, {"2", "PANCARD"}, {"3", "AADHARCARD"}, {"4", "PASSPORT"}, {"5", "VOTERCARD"}};
        boolean identity = false;
        for (String[] d : idDocs) {
            Map<String, Object> doc = docs.get("3/" + d[0]);
            identity |= doc != null;
            o.put(d[1] + "STATUS", doc == null ? 2 : doc.get("STATUS"));
            o.put(d[1] + "URL", doc == null ? "" : doc.get("URL"));
        }
        Map<String, Object> edu = docs.get("2/1");
        o.put("EDUCATIONALSTATUS", edu == null ? 2 : edu.get("STATUS"));
        o.put("EDUCATIONALURL", edu == null ? "" : edu.get("URL"));
        o.put("CERTIFICATELEVEL", edu == null ? "" : edu.get("LEVEL"));
        o.put("IDENTITYBADGE", identity ? 1 : 0);
        o.put("PROFESSIONALBADGE", edu != null ? 1 : 0);
        boolean facebook = !blank(me.get("FBID"));
        o.put("SOCIALBADGE", facebook ? 1 : 0);
        o.put("FACEBOOKSTATUS", facebook ? 1 : 2);
        o.put("LINKEDINSTATUS", 2); // no member here has LinkedIn linked
        o.put("FBFRIENDCOUNT", "" + me.get("FBFRIENDS"));
        return o;
    }

    // ---- preferences ----

    private Map<String, Object> setPreference(Req r, Map<String, Object> me) {
        Map<String, Object> p = st.preferences.computeIfAbsent((String) me.get("ID"), k -> new LinkedHashMap<>());
        for (String k : new String[]{"STAGE", "ENDAGE", "STHEIGHT", "ENDHEIGHT", "RELIGION", "MOTHERTONGUE", "EDUCATION", "COUNTRY", "STATE", "CITY"})
            if (r.get(k) != null) p.put(k, r.get(k));
        return reply(1, "Preferences saved");
    }

    /** Module 37: what 36 stored; ages as ints, heights as 0-based positions in module 2's HEIGHT list, null when unset; names "" when unset. */
    private Map<String, Object> getPreference(Map<String, Object> me) {
        Map<String, Object> p = st.preferences.getOrDefault(me.get("ID"), Collections.emptyMap());
        Map<String, Object> o = reply(1, "Success");
        for (String k : new String[]{"STAGE", "ENDAGE", "STHEIGHT", "ENDHEIGHT"}) o.put(k, blank(p.get(k)) ? null : num(p.get(k), 0));
        for (String k : new String[]{"MOTHERTONGUE", "COUNTRY", "STATE", "CITY", "EDUCATION", "RELIGION"}) o.put(k, p.containsKey(k) ? "" + p.get(k) : "");
        o.put("CITYLIST", st.cities.getOrDefault("" + p.get("STATE"), new LinkedHashMap<>()));
        return o;
    }

    private static boolean blank(Object o) { return o == null || String.valueOf(o).trim().isEmpty(); }

    /** Whether member p fits the viewer's stored search preferences (unset = any). */
    private boolean fits(Map<String, Object> pref, Map<String, Object> p) {
        if (pref == null) return true;
        int age = num(p.get("AGE"), 25);
        if (!blank(pref.get("STAGE")) && age < num(pref.get("STAGE"), 0)) return false;
        if (!blank(pref.get("ENDAGE")) && age > num(pref.get("ENDAGE"), 200)) return false;
        int h = ((List<?>) st.options.get("HEIGHT")).indexOf(p.get("HEIGHT"));
        if (h >= 0 && !blank(pref.get("STHEIGHT")) && h < num(pref.get("STHEIGHT"), 0)) return false;
        if (h >= 0 && !blank(pref.get("ENDHEIGHT")) && h > num(pref.get("ENDHEIGHT"), 999)) return false;
        for (String k : new String[]{"RELIGION", "MOTHERTONGUE", "EDUCATION", "STATE", "CITY"})
            if (!blank(pref.get(k)) && !String.valueOf(pref.get(k)).equalsIgnoreCase(String.valueOf(p.get(k.equals("EDUCATION") ? "EDUCATIONDETAILS" : k)))) return false;
        return true;
    }

    // ---- chat ----

    @SuppressWarnings("unchecked")
    private Map<String, Object> icebreakers(Map<String, Object> me) {
        Map<String, Object> o = reply(1, "Success");
        o.put("LOGINID", Integer.parseInt((String) me.get("ID")));
        o.put("REACT", st.icebreakers.get("REACT"));
        o.put("INTERESTS", st.icebreakers.get("INTERESTS"));
        o.put("GENERAL", st.icebreakers.get("GENERAL"));
        Map<String, String> logos = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) st.icebreakers.get("INTERESTSLOGO")).entrySet()) logos.put(e.getKey(), srv.photoUrl("" + e.getValue()));
        o.put("INTERESTSLOGO", logos);
        return o;
    }

    /** Module 41: the conversation with PARTNERID (RECORDLIST rows use the socket payload keys); the member's undelivered messages become delivered. */
    private Map<String, Object> chatHistory(Req r, Map<String, Object> me) {
        String id = (String) me.get("ID"), pid = r.get("PARTNERID", "");
        Map<String, Object> p = st.member(pid);
        if (p == null) return reply(0, "Member not found");
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, Object> m : st.conversation(id, pid)) {
            Map<String, String> row = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : m.entrySet()) row.put(e.getKey(), "" + e.getValue());
            row.put("msguniqid", "" + m.get("uniqid"));
            row.put("sentstat", "0".equals(m.get("status")) ? "1" : "2");
            rows.add(row);
            // a message handed out here counts as delivered, so the socket does not hand it out again
            if (id.equals(m.get("rid")) && "0".equals(m.get("status"))) chat.delivered(m);
        }
        Map<String, Object> o = reply(1, "Success");
        o.put("PARTNERID", pid);
        o.put("LOGINID", id);
        o.put("PARTNERNAME", shownName(p));
        o.put("LOGINNAME", me.get("NAME"));
        o.put("PARTNERAGE", num(p.get("AGE"), 0));
        o.put("LOGINAGE", num(me.get("AGE"), 0));
        o.put("PARTNERLOCATION", p.get("LOCATION"));
        o.put("LOGINLOCATION", me.get("LOCATION"));
        o.put("PARTNERIMAGE", mainPhoto(p));
        o.put("MATCHIFIED", st.matched(id, pid) ? 1 : 0);
        o.put("BLOCKSTATUS", st.has(st.blocks, id, pid) ? 1 : 0);
        o.put("BLOCKEDSTATUS", st.has(st.blocks, pid, id) ? 1 : 0);
        o.put("ANONYMOUSFLAG", st.anonymous.getOrDefault(State.pair(id, pid), ""));
        o.put("HIDEANONYMOUS", 0);
        o.put("SHOWTOAST", 0);
        o.put("SHOWERROR", 0);
        o.put("ALERTPOPUP", 0);
        o.put("CHATALERTMSG", "");
        o.put("CONTROLANOVERI", 0);
        o.put("RECORDALL", 1);
        o.put("RECORDLISTCOUNT", rows.size());
        o.put("RECORDLIST", rows);
        return o;
    }

    /** Module 43 (apiBaseUrl + chatimgupload): stores the image; it is served at chatimgget?_id=&lt;_id&gt;. */
    private Map<String, Object> chatImage(Req r) {
        if (r.files.isEmpty()) return reply(0, "No image");
        String pid = "chat" + st.nextSeq.getAndIncrement();
        st.photos.put(pid, r.files.get(0));
        Map<String, Object> o = reply(1, "Success");
        o.put("_id", pid);
        o.put("IMAGEID", pid);
        o.put("IMAGEURL", srv.baseUrl() + "chatimgget?_id=" + pid);
        String msg = r.get("msguniqid", r.get("MSGUNIQID", ""));
        if (!msg.isEmpty()) {
            for (Map<String, Object> m : st.messages) if (msg.equals(m.get("uniqid"))) {
                m.put("react_resimg", pid);
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("type", "REACTIMGUPDATE");
                d.put("userid", m.get("rid"));
                d.put("msguniqid", msg);
                d.put("react_resimg", pid);
                d.put("message", "");
                d.put("msgtype", "2");
                Map<String, Object> p = st.member("" + m.get("rid"));
                d.put("partnerimage", p == null ? "" : mainPhoto(p));
                d.put("partnername", p == null ? "" : shownName(p));
                chat.emit("" + m.get("userid"), "chatrecive", d);
            }
        }
        return o;
    }

    // ---- photos and gifts ----

    /** Module 53: PHOTO = the URLs to keep, main first; photos not listed are dropped. */
    private Map<String, Object> reorder(Req r, Map<String, Object> me) {
        List<String> ids = st.photoIds(me), stat = st.statuses(me);
        Map<String, String> statusOf = new HashMap<>();
        for (int i = 0; i < ids.size(); i++) statusOf.put(ids.get(i), stat.get(i));
        List<String> keep = new ArrayList<>();
        for (String u : r.get("PHOTO", "").split("~")) { String pid = photoIdOf(u.trim()); if (pid != null && statusOf.containsKey(pid) && !keep.contains(pid)) keep.add(pid); }
        ids.clear();
        stat.clear();
        for (String pid : keep) { ids.add(pid); stat.add(statusOf.get(pid)); }
        Map<String, Object> o = reply(1, "Photos saved");
        o.put("MEMBERPHOTOMAIN", mainPhoto(me));
        return o;
    }

    private Map<String, Object> gifts(Map<String, Object> me) {
        Map<String, Object> arr = new LinkedHashMap<>();
        for (Map<String, Object> g : st.giftCatalogue) {
            Map<String, String> x = new LinkedHashMap<>();
            x.put("GIFTID", "" + g.get("GIFTID"));
            x.put("GIFTNAME", "" + g.get("GIFTNAME"));
            x.put("GIFTIMAGEURL", srv.photoUrl("" + g.get("GIFTIMAGE")));
            x.put("GIFTPOINT", "" + g.get("GIFTPOINT"));
            arr.put("" + g.get("GIFTID"), x);
        }
        Map<String, Object> o = reply(1, "Success");
        o.put("TOTALLEFTCREDITS", "" + me.get("CREDITS"));
        o.put("GIFTARRAY", arr);
        return o;
    }

    private Map<String, Object> sendGift(Req r, Map<String, Object> me) {
        Map<String, Object> g = catalogueGift(r.get("GIFTID", ""));
        Map<String, Object> p = st.member(r.get("PARTNERID"));
        if (g == null || p == null) return reply(2, "This gift is not available");
        int cost = num(g.get("GIFTPOINT"), 0), have = st.credits(me);
        if (cost > have) return reply(2, "You do not have enough credits for this gift");
        me.put("CREDITS", have - cost);
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("FROM", me.get("ID"));
        sent.put("TO", p.get("ID"));
        sent.put("GIFTID", g.get("GIFTID"));
        sent.put("GIFTMESSAGE", r.get("GIFTMESSAGE", ""));
        sent.put("FROMPAGE", r.get("FROMPAGE", ""));
        sent.put("TIME", State.stamp(System.currentTimeMillis()));
        st.giftsSent.add(sent);
        st.notify((String) p.get("ID"), (String) me.get("ID"), "12", shownName(me) + " sent you a gift.");
        Map<String, Object> o = reply(1, "Your gift has been sent");
        o.put("TOTALLEFTCREDITS", "" + me.get("CREDITS"));
        return o;
    }
}
