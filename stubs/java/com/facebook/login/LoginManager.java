// Stand-in for the Facebook SDK's LoginManager.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.SampleAccount;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginManager: a login as the sample account always succeeds
 * and grants the permissions asked for (on top of those already granted). The result reaches
 * the most recently registered callback on the main thread, after the calling code has run.
 */
public class LoginManager {

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The callback manager is ignored; the SDK routes results through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * No login screen and the activity is ignored, unlike the SDK.
     */
    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final Set<String> granted = new HashSet<String>(permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken previous = AccessToken.getCurrentAccessToken();
                if (previous != null && !previous.isExpired()) {
                    granted.addAll(previous.getPermissions());
                }
                long now = System.currentTimeMillis();
                AccessToken token = new AccessToken("sample-" + SampleAccount.userId() + "-" + Long.toString(now, 36),
                        SampleAccount.userId(), granted, Collections.<String>emptySet(), new Date(now + TOKEN_LIFETIME_MS));
                AccessToken.setCurrentAccessToken(token);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
