/*
 * Sends one GET, or one POST with a JSON array body, to the gallery's REST server off the UI
 * thread. A reply is a JSON object {"status": {"code", "message"}, "data": {...}}; the status and
 * the data object's text fill the ServerResponse. onPreExecuteRequest runs on the calling (UI)
 * thread before the request; onRequestCompleted runs on the worker thread, so callers post their UI
 * work. A network failure or an unreadable reply comes back as an error status (code 0) with a
 * message, never as a throw.
 */
package com.fendenex.ungallery.utility;

import android.content.Context;

import com.fendenex.ungallery.model.HSStatus;
import com.fendenex.ungallery.model.ServerResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ServerRequest {
    public static final int STATUS_ERROR = 0;

    public interface ServerRequestListener {
        void onPreExecuteRequest();

        void onRequestCompleted(ServerResponse response);
    }

    private final Context mContext;

    public ServerRequest(Context context) {
        mContext = context;
    }

    public void RequestGet(String url, ServerRequestListener listener) {
        send("GET", url, null, listener);
    }

    public void RequestPost(String url, JSONArray body, ServerRequestListener listener) {
        send("POST", url, body.toString(), listener);
    }

    private void send(final String method, final String url, final String body, final ServerRequestListener listener) {
        listener.onPreExecuteRequest();
        new Thread(() -> listener.onRequestCompleted(execute(method, url, body)), "ServerRequest").start();
    }

    private static ServerResponse execute(String method, String url, String body) {
        ServerResponse response = new ServerResponse();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int httpCode = connection.getResponseCode();
            InputStream in = httpCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : readAll(in);
            try {
                JSONObject reply = new JSONObject(text);
                JSONObject status = reply.getJSONObject("status");
                response.setStatus(new HSStatus(status.getInt("code"), status.optString("message", "")));
                JSONObject data = reply.optJSONObject("data");
                response.setStrJsonResponse(data == null ? "{}" : data.toString());
            } catch (JSONException e) {
                response.setStatus(new HSStatus(STATUS_ERROR, "Bad reply from server (HTTP " + httpCode + ")"));
            }
        } catch (IOException | RuntimeException e) {
            response.setStatus(new HSStatus(STATUS_ERROR, "Cannot reach the server: " + e.getMessage()));
        } finally {
            if (connection != null) connection.disconnect();
        }
        return response;
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) != -1) buffer.write(chunk, 0, n);
            return buffer.toString(StandardCharsets.UTF_8.name());
        }
    }
}
