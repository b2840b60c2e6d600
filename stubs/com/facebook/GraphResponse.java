package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph API response.
 */
public class GraphResponse {
    private final JSONObject object;
    private final String rawResponse;

    GraphResponse(JSONObject object, String rawResponse) {
        this.object = object;
        this.rawResponse = rawResponse;
    }

    public JSONObject getJSONObject() {
        return object;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
