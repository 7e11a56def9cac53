/*
 * Reads an event's provider by reparsing its extra data; it gives an empty string when the key is
 * absent or the text won't parse.
 */
package com.supersonic.mediationsdk.events;

import com.supersonic.eventsmodule.EventData;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseEventsManager {
    protected String getProviderNameForEvent(EventData eventData) {
        try {
            return new JSONObject(eventData.getAdditionalData()).optString("provider");
        } catch (JSONException e) {
            return "";
        }
    }
}
