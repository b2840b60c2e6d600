/*
 * Answers only "me" and "/me/friends", from the token's account JSON, with no network call, and
 * ignores the parameters and HTTP method that the SDK sends to the Graph API; any other path gets
 * an error response.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Stand-in for the Facebook SDK's Graph API request. With no server here, "me" and "/me/friends"
 * are answered from the token's account, on the main thread after executeAsync returns.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    /**
     * The whole account goes back whatever fields the parameters ask for.
     */
    private GraphResponse answer() {
        if (accessToken == null) {
            return error("An active access token must be used");
        }
        JSONObject account = accessToken.getAccount();
        if ("me".equals(graphPath)) {
            return new GraphResponse(account, account.toString(), null);
        }
        if ("/me/friends".equals(graphPath)) {
            JSONArray friends = account.optJSONArray("friends");
            JSONObject page = new JSONObject(Collections.singletonMap("data",
                    friends != null ? friends : new JSONArray()));
            return new GraphResponse(page, page.toString(), null);
        }
        return error("Unknown path " + graphPath);
    }

    private static GraphResponse error(String message) {
        JSONObject error = new JSONObject(Collections.singletonMap("error",
                new JSONObject(Collections.singletonMap("message", message))));
        return new GraphResponse(null, error.toString(), new FacebookRequestError(message));
    }
}
