/*
 * Reports a purchase to the payment server as JSON on a new thread and hands the server's JSON
 * answer to a NetResultCallback. request builds the body and calls post, which writes it and reads
 * back the reply whether or not the status is an error. Both callbacks run on that background
 * thread, not the caller's, so a callback that touches UI must switch threads itself.
 */
package com.renvanex.ymnsdk.googleplay;

import com.renvanex.ymnsdk.feature.YmnPluginWrapper;
import com.renvanex.ymnsdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Tells the payment server of a purchase, on a background thread.
 */
class NotifyPayResultAction {
    private static final String TAG = "NotifyPayResultAction";
    /** The code of an answer that never came or could not be read. */
    private static final int CODE_NET_ERROR = -1;
    /**
     * Used for both connecting and reading, so each phase may wait up to 15000 ms before failing
     * with an IOException.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Posts the trade code, the purchase's JSON and its signature to url. An answer with code 0
     * calls onSuccess with the answer; any other answer or an I/O error calls onFailure.
     */
    static void request(final YmnPluginWrapper plugin, final String tradeCode, final String url,
                        final JSONObject purchase, final String signature, final NetResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    JSONObject body = new JSONObject()
                            .put("plugin", plugin.getPluginName())
                            .put("trade_code", tradeCode)
                            .put("purchase", purchase)
                            .put("signature", signature);
                    Logger.d(TAG, "POST " + url + " " + body);
                    // A reply that is not JSON, such as an empty body, throws JSONException and is
                    // reported like a network error, with code -1.
                    answer = new JSONObject(post(url, body.toString()));
                } catch (IOException | JSONException e) {
                    callback.onFailure(CODE_NET_ERROR, e.toString());
                    return;
                }
                // A reply with no numeric "code" counts as -1; e.g. {"code":0} calls onSuccess,
                // while {"code":3,"message":"x"} calls onFailure(3, "x").
                int code = answer.optInt("code", CODE_NET_ERROR);
                if (code == 0) {
                    callback.onSuccess(answer);
                } else {
                    callback.onFailure(code, answer.optString("message"));
                }
            }
        }, TAG).start();
    }

    private static String post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Statuses of 400 and above are read from the error stream, so the server's JSON error
            // body still reaches the caller instead of getInputStream throwing.
            InputStream in = connection.getResponseCode() < 400
                    ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // A null error stream leaves the text empty; the loop ends when read returns -1 at end
            // of stream.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
