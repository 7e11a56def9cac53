/*
 * Posts one batch on an AsyncTask: doInBackground sends params[0] as a UTF-8 JSON body to the
 * address in params[1], and onPostExecute hands the outcome to the listener on the main thread.
 * Like any AsyncTask, each instance can be executed only once.
 */
package com.supersonic.eventsmodule;

import android.os.AsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a batch of events: execute(data, url). The listener gets true when the server answers 200.
 */
public class EventsSender extends AsyncTask<String, Void, Boolean> {
    private IEventsSenderResultListener mResultListener;

    public EventsSender(IEventsSenderResultListener resultListener) {
        mResultListener = resultListener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[1]).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[0].getBytes(StandardCharsets.UTF_8));
            }
            // Only exactly 200 counts as success; any other status, including other 2xx codes,
            // gives false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            // Any failure, such as a bad address, a refused connection or a missing parameter,
            // also gives false instead of throwing.
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mResultListener.onEventsSenderResult(result);
    }
}
