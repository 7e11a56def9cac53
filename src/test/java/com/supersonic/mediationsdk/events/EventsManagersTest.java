/*
 * Runs each scenario once per manager class against a LocalEventsServer, with AsyncTask work made
 * synchronous so that the main-looper idle after each log delivers send results. Helpers wrap
 * start and log with that idle, count the current type's rows in the database and reset the
 * singleton. The scenarios cover backup and trigger-driven sends, retry after a rejected send,
 * events logged while a send is pending, sending an earlier run's rows on start, the saved
 * address, disabling and ignored non-positive limits.
 */
package com.supersonic.mediationsdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.supersonic.eventsmodule.DataBaseEventsStorage;
import com.supersonic.eventsmodule.EventData;
import com.supersonic.eventsmodule.IEventsManager;
import com.supersonic.eventsmodule.LocalEventsServer;
import com.supersonic.mediationsdk.utils.SupersonicUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The jobs of both managers, each run the way an app drives it, against a local events server. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class EventsManagersTest {
    @Parameters(name = "{0}")
    public static List<Object[]> managers() {
        // Each row gives the type tag, the id of the placement-carrying event, the id that starts
        // a session send and the manager class; {0} names each run by its type.
        return Arrays.asList(new Object[]{"IS", 23, 26, InterstitialEventsManager.class},
                new Object[]{"RV", 10, 6, RewardedVideoEventsManager.class});
    }

    private final String mType;
    private final int mPlacementEventId;
    private final int mSessionEventId;
    private final Class<?> mManagerClass;
    private Context mContext;
    private LocalEventsServer mServer;
    private IEventsManager mManager;

    public EventsManagersTest(String type, int placementEventId, int sessionEventId, Class<?> managerClass) {
        mType = type;
        mPlacementEventId = placementEventId;
        mSessionEventId = sessionEventId;
        mManagerClass = managerClass;
    }

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mContext = RuntimeEnvironment.getApplication();
        mServer = new LocalEventsServer();
        newRun();
        mManager.setEventsUrl(mServer.url(), mContext);
    }

    @After
    public void tearDown() {
        mServer.close();
    }

    /** As after an app restart: the singleton is made anew, the saved settings and database stay. */
    private void newRun() throws Exception {
        // This works only if each manager class declares a static field named mInstance and a
        // public static getInstance.
        Field instance = mManagerClass.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        mManager = (IEventsManager) mManagerClass.getMethod("getInstance").invoke(null);
    }

    private void start() throws Exception {
        // start isn't part of IEventsManager, so it is called by reflection.
        mManagerClass.getMethod("start", Context.class).invoke(mManager, mContext);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void log(int eventId, String key, String value) throws Exception {
        mManager.log(new EventData(eventId, new JSONObject().put(key, value)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int stored() {
        // Opens supersonic_sdk.db at version 5 on each call and counts only the rows of this run's
        // type.
        return new DataBaseEventsStorage(mContext, "supersonic_sdk.db", 5).loadEvents(mType).size();
    }

    @Test
    public void logBacksUpEventsAndSendsThemOnTrigger() throws Exception {
        start();
        log(mPlacementEventId, "placement", "Home");
        log(3, "provider", "Other");
        // Neither event triggers a send, so both must be in the database.
        assertEquals(2, stored());

        log(mSessionEventId, "provider", "Mediation");
        JSONArray events = mServer.nextBatch().getJSONArray("events");
        assertEquals(3, events.length());
        JSONObject held = events.getJSONObject(0);
        // The session event, though logged last, must lead the batch with sessionDepth 1 and the
        // placement of the earlier placement event.
        assertEquals(mSessionEventId, held.getInt("eventId"));
        assertEquals(1, held.getInt("sessionDepth"));
        assertEquals("Home", held.getString("placement"));
        assertEquals("Home", events.getJSONObject(2).getString("placement"));
        assertEquals(0, stored());

        log(14, "provider", "Other");
        events = mServer.nextBatch().getJSONArray("events");
        assertEquals(1, events.length());
        // The next batch holds only event 14, and its sessionDepth has risen to 2.
        assertEquals(2, events.getJSONObject(0).getInt("sessionDepth"));
    }

    @Test
    public void failedSendKeepsEventsForTheNextSend() throws Exception {
        start();
        mServer.status = 500;
        log(3, "provider", "Other");
        log(14, "provider", "Other");
        // The server answers 500, yet the batch of events 3 and 14 reached it; afterwards one row
        // is expected to be stored.
        assertEquals(2, mServer.nextBatch().getJSONArray("events").length());
        assertEquals(1, stored());

        mServer.status = 200;
        log(14, "provider", "Other");
        // The next accepted batch must hold all three events, the two rejected ones plus the new
        // trigger, and then nothing stays stored.
        assertEquals(3, mServer.nextBatch().getJSONArray("events").length());
        assertEquals(0, stored());
    }

    @Test
    public void eventsLoggedWhileASendIsPendingAreSentOnceWithTheNextSend() throws Exception {
        start();
        mManager.log(new EventData(14, new JSONObject().put("provider", "a")));
        mManager.log(new EventData(3, new JSONObject().put("provider", "b")));
        mManager.log(new EventData(14, new JSONObject().put("provider", "c")));
        // All three logs run before any idle, so the first send is still pending when b and c
        // arrive; that batch must hold only a.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mServer.nextBatch().getJSONArray("events").length());

        log(14, "provider", "d");
        JSONArray events = mServer.nextBatch().getJSONArray("events");
        StringBuilder providers = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            providers.append(events.getJSONObject(i).getString("provider"));
        }
        // b and c must go out once, together with d, in log order.
        assertEquals("bcd", providers.toString());
        assertEquals(0, stored());
    }

    @Test
    public void startSendsEventsOfAnEarlierRunWithItsSavedProperties() throws Exception {
        start();
        log(3, "provider", "Other");
        // Waits up to 250 rounds of 20 ms, about five seconds, for the saved properties snapshot
        // to contain bundleId; event 3 isn't a trigger, so no batch may be sent.
        for (int i = 0; i < 250 && !SupersonicUtils.getGeneralProperties(mContext).has("bundleId"); i++) {
            Thread.sleep(20);
        }
        assertNull(mServer.nextBatch());

        newRun();
        start();
        // After a restart, start alone must send the earlier run's event along with saved
        // properties such as bundleId.
        JSONObject batch = mServer.nextBatch();
        assertEquals(mContext.getPackageName(), batch.getString("bundleId"));
        assertEquals(3, batch.getJSONArray("events").getJSONObject(0).getInt("eventId"));
        assertEquals(0, stored());
    }

    @Test
    public void savedEventsUrlIsReadBackByStartAndEmptyOneIgnored() throws Exception {
        newRun();
        // setUp already saved the server address, and an empty address must not replace it.
        mManager.setEventsUrl("", mContext);
        start();
        log(14, "provider", "Other");
        assertNotNull(mServer.nextBatch());
    }

    @Test
    public void disabledManagerKeepsAndSendsNothing() throws Exception {
        start();
        mManager.setIsEventsEnabled(false);
        log(3, "provider", "Other");
        log(14, "provider", "Other");
        // While disabled, neither the plain event nor the trigger is stored or sent.
        assertEquals(0, stored());
        assertNull(mServer.nextBatch());
    }

    @Test
    public void nonPositiveThresholdAndMaximumAreIgnored() throws Exception {
        start();
        mManager.setBackupThreshold(2);
        // Zero and -1 must be ignored, which leaves threshold 2 and maximum 3.
        mManager.setBackupThreshold(0);
        mManager.setMaxNumberOfEvents(3);
        mManager.setMaxNumberOfEvents(-1);
        // One event is below threshold 2, so nothing is stored. The second reaches it, so both are
        // backed up. The third hits maximum 3 and sends all three.
        log(3, "provider", "Other");
        assertEquals(0, stored());
        log(3, "provider", "Other");
        assertEquals(2, stored());

        log(3, "provider", "Other");
        assertEquals(3, mServer.nextBatch().getJSONArray("events").length());
        assertEquals(0, stored());
    }
}
