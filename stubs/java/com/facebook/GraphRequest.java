// Stand-in for the Facebook SDK's GraphRequest.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: a Graph GET answered from the sample account
 * (see SampleAccount). executeAsync delivers the answer on the main thread.
 */
public class GraphRequest {

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    JSONObject object = response.getJSONObject();
                    callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
                }
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Here the whole request runs on the main thread, not only its callback. The SDK runs the
        // request on a background executor and brings only the callback back to the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /** Runs the request and its callback on the calling thread (used by GraphRequestBatch). */
    GraphResponse executeAndWait() {
        GraphResponse response = execute();
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, "An active access token must be used to query information about the current user.");
        }
        try {
            // Only the "fields" parameter is read, and any other parameter given through
            // setParameters is ignored. The SDK sends every parameter with the request.
            JSONObject answer = SampleAccount.answer(graphPath, parameters.getString("fields"));
            return answer != null ? new GraphResponse(answer, null)
                    : new GraphResponse(null, "Unsupported get request: " + graphPath);
        } catch (JSONException e) {
            return new GraphResponse(null, e.toString());
        }
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }
}
