/*
 * A process-wide, lazily created map of named values, where putKey on an existing key replaces its
 * value. putKey and toJSON both lock this instance, so a snapshot is never taken in the middle of
 * a put.
 */
package com.supersonic.mediationsdk.sdk;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The app's and device's properties that go with every batch of events.
 */
public class GeneralProperties {
    private static GeneralProperties mInstance;
    private HashMap<String, Object> mProperties = new HashMap<>();

    public static synchronized GeneralProperties getProperties() {
        if (mInstance == null) {
            mInstance = new GeneralProperties();
        }

        return mInstance;
    }

    public synchronized void putKey(String key, Object value) {
        mProperties.put(key, value);
    }

    public synchronized JSONObject toJSON() {
        return new JSONObject(mProperties);
    }
}
