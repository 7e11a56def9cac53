/*
 * Holds one event's id, its creation time in milliseconds since the epoch and a JSONObject of
 * extra fields; the two-argument constructor stamps the current time.
 */
package com.supersonic.eventsmodule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad event: its id, its creation time in ms and its additional data.
 */
public class EventData {
    private int mEventId;
    private long mTimeStamp;
    private JSONObject mAdditionalData;

    public EventData(int eventId, JSONObject additionalData) {
        this(eventId, System.currentTimeMillis(), additionalData);
    }

    public EventData(int eventId, long timeStamp, JSONObject additionalData) {
        mEventId = eventId;
        mTimeStamp = timeStamp;
        mAdditionalData = additionalData;
    }

    public int getEventId() {
        return mEventId;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public String getAdditionalData() {
        // Serializes on each call, so the text reflects every addToAdditionalData made before it.
        return mAdditionalData.toString();
    }

    public void addToAdditionalData(String key, Object value) {
        try {
            mAdditionalData.put(key, value);
        } catch (JSONException e) {
            // A pair that JSONObject rejects is dropped after its stack trace prints, and the
            // event keeps its other fields.
            e.printStackTrace();
        }
    }
}
