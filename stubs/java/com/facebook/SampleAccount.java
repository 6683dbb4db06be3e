// Part of the Facebook SDK stand-in: the sample account's data (sample_account.json) and Graph answers.
package com.facebook;

import com.caldelix.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the Facebook SDK stand-in: the one sample account (sample_account.json, next to this
 * class) and the Graph answers made from it. Photo paths in the file become URLs on the app's
 * backend, built from AppConfig.apiBaseUrl when a request is answered.
 */
public final class SampleAccount {

    private static JSONObject account;

    private SampleAccount() {
    }

    static synchronized JSONObject account() {
        if (account == null) {
            try (InputStream in = SampleAccount.class.getResourceAsStream("sample_account.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                account = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException | NullPointerException e) {
                throw new IllegalStateException("com/facebook/sample_account.json is not on the classpath", e);
            }
        }
        return account;
    }

    /** The sample account's Facebook user id. */
    public static String userId() {
        return account().optJSONObject("me").optString("id");
    }

    /** Answers a Graph GET of {@code path} with the given "fields", or null for an unknown path. */
    static JSONObject answer(String path, String fields) throws JSONException {
        JSONObject acc = account();
        String p = path.startsWith("/") ? path.substring(1) : path;
        String me = acc.getJSONObject("me").getString("id");
        if (p.equals("me") || p.equals(me)) {
            JSONObject result = new JSONObject(acc.getJSONObject("me").toString());
            if (fields != null && fields.contains("albums")) {
                result.put("albums", albums(limit(fields, "albums", Integer.MAX_VALUE), limit(fields, "photos", 25), false));
            }
            return result;
        }
        if (p.equals("me/friends") || p.equals(me + "/friends")) {
            return new JSONObject().put("data", new JSONArray())
                    .put("summary", new JSONObject().put("total_count", acc.getInt("friends_count")));
        }
        if (p.equals("me/albums") || p.equals(me + "/albums")) {
            JSONObject result = new JSONObject();
            JSONArray data = new JSONArray();
            JSONArray albums = acc.getJSONArray("albums");
            for (int i = 0; i < albums.length(); i++) {
                JSONObject album = albums.getJSONObject(i);
                JSONArray photos = album.getJSONArray("photos");
                JSONObject entry = new JSONObject().put("id", album.getString("id")).put("name", album.getString("name"));
                if (photos.length() > 0) {
                    entry.put("picture", new JSONObject().put("data",
                            new JSONObject().put("url", url(photos.getJSONObject(0).getString("path")))));
                }
                data.put(entry);
            }
            return result.put("data", data);
        }
        JSONArray albums = acc.getJSONArray("albums");
        for (int i = 0; i < albums.length(); i++) {
            JSONObject album = albums.getJSONObject(i);
            if (album.getString("id").equals(p)) {
                return new JSONObject().put("id", album.getString("id")).put("name", album.getString("name"))
                        .put("photos", photos(album, limit(fields, "photos", 25), true));
            }
        }
        return null;
    }

    private static JSONObject albums(int albumLimit, int photoLimit, boolean withPicture) throws JSONException {
        JSONArray albums = account().getJSONArray("albums");
        JSONArray data = new JSONArray();
        for (int i = 0; i < albums.length() && i < albumLimit; i++) {
            JSONObject album = albums.getJSONObject(i);
            data.put(new JSONObject().put("id", album.getString("id")).put("photos", photos(album, photoLimit, withPicture)));
        }
        // Unlike a Graph API edge response, this gives no paging object, so callers get no cursor
        // to albums past the limit.
        return new JSONObject().put("data", data);
    }

    private static JSONObject photos(JSONObject album, int photoLimit, boolean withPicture) throws JSONException {
        JSONArray photos = album.getJSONArray("photos");
        JSONArray data = new JSONArray();
        for (int i = 0; i < photos.length() && i < photoLimit; i++) {
            JSONObject photo = photos.getJSONObject(i);
            String url = url(photo.getString("path"));
            JSONObject entry = new JSONObject().put("id", photo.getString("id"));
            if (withPicture) {
                entry.put("picture", url);
            }
            // Each photo gets a single image entry with a fixed 720 by 720 size, whatever the
            // stored file is. The Graph API lists the photo's renditions with their real
            // dimensions.
            entry.put("images", new JSONArray().put(new JSONObject().put("height", 720).put("width", 720).put("source", url)));
            data.put(entry);
        }
        // No paging object is added here either, so photos past the limit cannot be reached from
        // this answer.
        return new JSONObject().put("data", data);
    }

    /** The n of "edge.limit(n)" in a fields string, or the default. */
    private static int limit(String fields, String edge, int defaultLimit) {
        if (fields == null) {
            return defaultLimit;
        }
        Matcher m = Pattern.compile(edge + "\\.limit\\((\\d+)\\)").matcher(fields);
        return m.find() ? Integer.parseInt(m.group(1)) : defaultLimit;
    }

    private static String url(String path) {
        String base = AppConfig.apiBaseUrl;
        return base.endsWith("/") ? base + path : base + "/" + path;
    }
}
