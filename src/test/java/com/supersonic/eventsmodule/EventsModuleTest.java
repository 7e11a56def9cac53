/*
 * Tests storage and sender directly under Robolectric. Storage must keep types apart, return rows
 * oldest first and clear by timestamp. The sender must report success only for a 200 answer from a
 * local server.
 */
package com.supersonic.eventsmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EventsModuleTest {
    private static EventData event(int id, long timeStamp) {
        return new EventData(id, timeStamp, new JSONObject());
    }

    @Test
    public void storageKeepsTypesApartAndClearsUpToTimestamp() {
        DataBaseEventsStorage storage = new DataBaseEventsStorage(RuntimeEnvironment.getApplication(), "test.db", 5);
        // A table with no rows for the type must read as 0.
        assertEquals(0, storage.getLatestEventTimestamp("IS"));
        // The events are saved out of timestamp order, so the load has to sort them.
        storage.saveEvents(new ArrayList<>(Arrays.asList(event(3, 300), event(1, 100), event(2, 200))), "IS");
        storage.saveEvents(new ArrayList<>(Arrays.asList(event(9, 900))), "RV");

        assertEquals(300, storage.getLatestEventTimestamp("IS"));
        ArrayList<EventData> loaded = storage.loadEvents("IS");
        assertEquals(3, loaded.size());
        assertEquals(1, loaded.get(0).getEventId());
        assertEquals(100, loaded.get(0).getTimeStamp());

        // Removes IS ids 1 and 2 (at 100 and 200) and leaves id 3, while the RV row must survive.
        storage.clearEvents("IS", 200);
        loaded = storage.loadEvents("IS");
        assertEquals(1, loaded.size());
        assertEquals(3, loaded.get(0).getEventId());
        assertEquals(1, storage.loadEvents("RV").size());
    }

    private static boolean send(String url) {
        // A one-element array lets the lambda write the result.
        boolean[] result = {false};
        // Runs doInBackground inline on this thread; idling the main looper then delivers
        // onPostExecute to the listener.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new EventsSender(success -> result[0] = success).execute("{\"events\":[]}", url);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void senderReportsTrueOnlyFor200() throws Exception {
        String url;
        try (LocalEventsServer server = new LocalEventsServer()) {
            url = server.url();
            assertTrue(send(url));
            assertEquals(0, server.nextBatch().getJSONArray("events").length());
            server.status = 500;
            assertFalse(send(url));
        }
        // The server is stopped by now, so the connection fails and the sender must report false.
        assertFalse(send(url));
    }
}
