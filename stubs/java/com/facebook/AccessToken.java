// Stand-in for the Facebook SDK's AccessToken.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken: the current token of the sample account, kept in
 * the app's shared preferences like the SDK's own cache.
 */
public final class AccessToken {

    private static final String PREFS = "com.facebook.AccessTokenStandIn";
    private static AccessToken current;

    private final String token;
    private final String userId;
    private final Set<String> permissions;
    private final Set<String> declinedPermissions;
    private final Date expires;

    public AccessToken(String token, String userId, Collection<String> permissions,
                       Collection<String> declinedPermissions, Date expires) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        this.declinedPermissions = Collections.unmodifiableSet(new HashSet<String>(declinedPermissions));
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
        // Before FacebookSdk.sdkInitialize has run, the context is null, so the token is kept only
        // in memory and nothing is saved. The SDK throws in that case instead.
        Context context = FacebookSdk.getApplicationContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
            if (token != null) {
                editor.putString("token", token.token).putString("userId", token.userId)
                        .putString("permissions", TextUtils.join(",", token.permissions))
                        .putString("declined", TextUtils.join(",", token.declinedPermissions))
                        .putLong("expires", token.expires.getTime());
            }
            editor.apply();
        }
    }

    static synchronized void load(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        current = token == null ? null : new AccessToken(token, prefs.getString("userId", null),
                split(prefs.getString("permissions", "")), split(prefs.getString("declined", "")),
                new Date(prefs.getLong("expires", 0)));
    }

    private static Set<String> split(String joined) {
        return joined.isEmpty() ? new HashSet<String>() : new HashSet<String>(Arrays.asList(joined.split(",")));
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public Date getExpires() {
        return expires;
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public Set<String> getDeclinedPermissions() {
        return declinedPermissions;
    }

    @Override
    public String toString() {
        // The raw token string is printed here. The SDK prints ACCESS_TOKEN_REMOVED in its place
        // unless access-token logging is turned on.
        return "{AccessToken token:" + token + " permissions:[" + TextUtils.join(", ", permissions) + "]}";
    }
}
