package com.supersonic.mediationsdk.events;

import com.supersonic.eventsmodule.EventData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a batch of events into the text that is posted: the general properties, the ad unit and
 * the events, each with its id, timestamp and additional data.
 */
public abstract class BaseEventsFormatter {
    private String mAdUnit;

    protected BaseEventsFormatter(String adUnit) {
        mAdUnit = adUnit;
    }

    public String format(ArrayList<EventData> events, JSONObject generalProperties) {
        try {
            JSONArray eventsArray = new JSONArray();
            for (EventData event : events) {
                JSONObject json = new JSONObject(event.getAdditionalData());
                json.put("eventId", event.getEventId());
                json.put("timestamp", event.getTimeStamp());
                eventsArray.put(json);
            }
            generalProperties.put("adUnit", mAdUnit);
            generalProperties.put("events", eventsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return generalProperties.toString();
    }
}
