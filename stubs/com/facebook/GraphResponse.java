package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API response.
 */
public class GraphResponse {
    private final JSONObject object;
    private final String rawResponse;
    private final FacebookRequestError error;

    GraphResponse(JSONObject object, String rawResponse, FacebookRequestError error) {
        this.object = object;
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
