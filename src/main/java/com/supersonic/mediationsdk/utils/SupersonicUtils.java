/*
 * Stores the events addresses and a general-properties snapshot in one private SharedPreferences
 * file, one string key each. Every save goes through saveString, and every getter reads the same
 * file and falls back to a default when the key was never saved.
 */
package com.supersonic.mediationsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class SupersonicUtils {
    private static final String SHARED_PREFERENCES_NAME = "Mediation_Shared_Preferences";
    private static final String DEFAULT_IS_EVENTS_URL = "default_is_events_url";
    private static final String DEFAULT_RV_EVENTS_URL = "default_rv_events_url";
    private static final String GENERAL_PROPERTIES = "general_properties";

    public static void saveDefaultISEventsURL(Context context, String url) {
        saveString(context, DEFAULT_IS_EVENTS_URL, url);
    }

    /**
     * Returns the caller's defaultUrl until a URL has been saved under this key.
     */
    public static String getDefaultISEventsURL(Context context, String defaultUrl) {
        return getPreferences(context).getString(DEFAULT_IS_EVENTS_URL, defaultUrl);
    }

    public static void saveDefaultRVEventsURL(Context context, String url) {
        saveString(context, DEFAULT_RV_EVENTS_URL, url);
    }

    public static String getDefaultRVEventsURL(Context context, String defaultUrl) {
        return getPreferences(context).getString(DEFAULT_RV_EVENTS_URL, defaultUrl);
    }

    public static void saveGeneralProperties(Context context, JSONObject properties) {
        saveString(context, GENERAL_PROPERTIES, properties.toString());
    }

    public static JSONObject getGeneralProperties(Context context) {
        try {
            // With nothing saved, the "{}" default parses to an empty object; saved text that
            // won't parse also gives an empty object.
            return new JSONObject(getPreferences(context).getString(GENERAL_PROPERTIES, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void saveString(Context context, String key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later read in this process already sees the value.
        getPreferences(context).edit().putString(key, value).apply();
    }
}
