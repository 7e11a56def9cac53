/*
 * Buffers rewarded-video events in memory and either sends them to the events server or backs them
 * up to a local database under the "RV" key. Each log() call stamps the event with the session
 * depth and either records a new placement (ids 2 and 10) or attaches the current one. Once a
 * database exists, log() chooses between a send and a backup. The send merges buffered and stored
 * events, and its callback clears stored rows up to a timestamp taken beforehand and removes only
 * the sent events from the buffer. start() opens the database, reloads the server URL and sends
 * rows left by an earlier session.
 */
package com.supersonic.mediationsdk.events;

import android.content.Context;
import android.text.TextUtils;

import com.supersonic.eventsmodule.DataBaseEventsStorage;
import com.supersonic.eventsmodule.EventData;
import com.supersonic.eventsmodule.EventsSender;
import com.supersonic.eventsmodule.IEventsManager;
import com.supersonic.eventsmodule.IEventsSenderResultListener;
import com.supersonic.mediationsdk.sdk.GeneralProperties;
import com.supersonic.mediationsdk.utils.GeneralPropertiesWorker;
import com.supersonic.mediationsdk.utils.SupersonicUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EventsManager handles sending the events to the server when needed by doing the following:
 * 1) Sends an event to the server immediately once it is created in case max number of events reached
 * 2) Stores events in a local variable since not all events should be sent immediately to the server (e.g. not all the RewardedVideo events)
 * 3) Makes sure events are stored so they will be active & send with the next run in case local variable wasn't cleared
 */
public class RewardedVideoEventsManager extends BaseEventsManager implements IEventsManager {
    /**
     * True from the start of a send until its callback runs; during that time log() starts no new
     * send and makes no backup.
     */
    private boolean mEventsSendInProgress;
    /**
     * Pending events not yet saved or successfully sent; a backup swaps it for an empty list.
     */
    private ArrayList<EventData> mLocalEvents;
    private DataBaseEventsStorage mDbStorage;
    private RewardedVideoEventsFormatter mRVFormatter;
    private String mCurrentPlacement;
    private String mServerUrl;
    /**
     * Count limit for a forced send; defaults to 100 and is changed only by positive values.
     */
    private int mMaxNumberOfEvents;
    /**
     * Begins at 1 and is added to every logged event; it increments after each id-6 event from the
     * "Mediation" provider.
     */
    private int mSessionDepth;
    /**
     * Minimum buffer size for a backup; the default of 1 makes every non-sending log call save the
     * buffer.
     */
    private int mBackupThreshold;
    /**
     * Events logged since the last successful send; backups leave it unchanged, so it can be
     * larger than the buffer.
     */
    private int mTotalEvents;
    private boolean mIsEventsEnabled;

    private final String DEFAULT_EVENTS_URL = "https://outcome.example/mediation/";
    private static RewardedVideoEventsManager mInstance;

    /**
     * No database here, so events logged before start() stay in memory.
     */
    private RewardedVideoEventsManager() {
        mIsEventsEnabled = true;
        mMaxNumberOfEvents = 100;
        mBackupThreshold = 1;
        mEventsSendInProgress = false;
        initState();
    }

    /**
     * Chosen by start() when no instance exists; it opens the database immediately.
     */
    private RewardedVideoEventsManager(Context context) {
        mIsEventsEnabled = true;
        mMaxNumberOfEvents = 100;
        mBackupThreshold = 1;
        mEventsSendInProgress = false;
        initState();
        mDbStorage = new DataBaseEventsStorage(context, "supersonic_sdk.db", 5);
    }

    /**
     * Unsynchronized lazy creation; the instance gets a database only when start() runs.
     */
    public static RewardedVideoEventsManager getInstance() {
        if (mInstance == null) {
            mInstance = new RewardedVideoEventsManager();
        }

        return mInstance;
    }

    private void initState() {
        mSessionDepth = 1;
        mLocalEvents = new ArrayList<EventData>();
        mTotalEvents = 0;
        mCurrentPlacement = "";
        mRVFormatter = new RewardedVideoEventsFormatter();
    }

    private void setCurrentPlacement(String placement) {
        if (TextUtils.isEmpty(placement)) {
            mCurrentPlacement = "";
        } else {
            mCurrentPlacement = placement;
        }
    }

    /**
     * With a threshold of 2, a buffer of 1 returns false and 2 returns true; null returns false.
     */
    private boolean shouldBackupEventsToDb(ArrayList<EventData> localEvents) {
        if (localEvents != null && localEvents.size() >= mBackupThreshold) {
            return true;
        }
        return false;
    }

    private boolean shouldSendEvents(EventData currEvent) {
        // Because && binds before ||, this is true for id 14, for id 6 from "Mediation", or when
        // the count reaches the limit (the 100th event with the default).
        return (currEvent.getEventId() == 14 || currEvent.getEventId() == 6 && "Mediation".equals(getProviderNameForEvent(currEvent)) || mTotalEvents >= mMaxNumberOfEvents);
    }

    @Override
    public synchronized void log(EventData eventData) {
        if (eventData != null && mIsEventsEnabled) {
            eventData.addToAdditionalData("sessionDepth", mSessionDepth);

            // Ids 2 and 10 replace the current placement. A missing key yields an empty string and
            // a JSON error leaves null, so both clear it.
            if (eventData.getEventId() == 2 || eventData.getEventId() == 10) {
                String placement = null;
                try {
                    JSONObject data = new JSONObject(eventData.getAdditionalData());
                    placement = data.optString("placement");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                setCurrentPlacement(placement);
            } else if (!TextUtils.isEmpty(mCurrentPlacement)) {
                // All other events receive the stored placement, unless it is empty.
                eventData.addToAdditionalData("placement", mCurrentPlacement);
            }
            mLocalEvents.add(eventData);
            mTotalEvents++;

            if (mDbStorage != null) {
                if (shouldSendEvents(eventData)) {
                    if (!mEventsSendInProgress) {
                        // Captured before loading and used by the callback, which may run after
                        // more rows have been saved.
                        final long latestEventTimestamp = mDbStorage.getLatestEventTimestamp("RV");
                        ArrayList<EventData> dbEvents = mDbStorage.loadEvents("RV");
                        // The batch is a copy, so removeAll in the callback touches only these
                        // events, whatever is logged meanwhile.
                        final ArrayList<EventData> events = new ArrayList<>(mLocalEvents);
                        events.addAll(dbEvents);

                        if (events.size() > 0) {
                            mEventsSendInProgress = true;
                            //send events request
                            String data = mRVFormatter.format(events, GeneralProperties.getProperties().toJSON());
                            (new EventsSender(new IEventsSenderResultListener() {
                                @Override
                                public void onEventsSenderResult(boolean shouldClearDB) {
                                    //if event sent successfully, clear it from DataBase
                                    if (shouldClearDB) {
                                        mDbStorage.clearEvents("RV", latestEventTimestamp);
                                        // Only the sent events leave the list; those logged while
                                        // the send was pending stay for the next one.
                                        synchronized (RewardedVideoEventsManager.this) {
                                            mLocalEvents.removeAll(events);
                                        }
                                        // Only a successful send resets the count; after a failure
                                        // the buffered events remain and are retried with a later
                                        // send.
                                        mTotalEvents = 0;
                                    }
                                    // Reset in every outcome, so later calls can send or back up
                                    // again.
                                    mEventsSendInProgress = false;
                                }
                            })).execute(data, mServerUrl);
                        }
                    }
                } else if (!mEventsSendInProgress && shouldBackupEventsToDb(mLocalEvents)) {
                    // No backup while a send is pending: the events in flight are still in
                    // mLocalEvents, and rows saved now would outlive the clear and go out twice.
                    mDbStorage.saveEvents(mLocalEvents, "RV");
                    // A new list keeps saved events from being written to the database twice.
                    mLocalEvents = new ArrayList<>();
                }
            }

            // Raised after stamping, so the event that triggers it carries the previous depth.
            if (eventData.getEventId() == 6 && "Mediation".equals(getProviderNameForEvent(eventData))) {
                mSessionDepth++;
            }
        }
    }

    @Override
    public void setBackupThreshold(int backupThreshold) {
        // Values of zero or below are ignored.
        if (backupThreshold > 0) {
            mBackupThreshold = backupThreshold;
        }
    }

    @Override
    public void setEventsUrl(String url, Context context) {
        // Null or empty URLs are ignored; accepted ones are saved so the next start() reads them
        // back.
        if (!TextUtils.isEmpty(url)) {
            mServerUrl = url;
            SupersonicUtils.saveDefaultRVEventsURL(context, url);
        }
    }

    @Override
    public void setIsEventsEnabled(boolean isEnabled) {
        mIsEventsEnabled = isEnabled;
    }

    @Override
    public void setMaxNumberOfEvents(int maxNumberOfEvents) {
        if (maxNumberOfEvents > 0) {
            mMaxNumberOfEvents = maxNumberOfEvents;
        }
    }

    /**
     * Ensures the singleton exists with a database and refreshes its server URL from the saved
     * value or the default. On the first database open it sends events stored by an earlier run,
     * then posts the general-properties worker.
     */
    public synchronized void start(Context context) {
        if (mInstance == null) {
            mInstance = new RewardedVideoEventsManager(context);
        }

        mInstance.mServerUrl = SupersonicUtils.getDefaultRVEventsURL(context, DEFAULT_EVENTS_URL);

        //no DB yet: open it and send the events stored by an earlier session
        if (mInstance.mDbStorage == null) {
            // Gives an instance from getInstance() its database, enabling sends and backups in
            // log().
            mInstance.mDbStorage = new DataBaseEventsStorage(context, "supersonic_sdk.db", 5);

            if (!mEventsSendInProgress) {
                // Properties come from the context here, not from the GeneralProperties used by
                // log().
                JSONObject generalProperties = SupersonicUtils.getGeneralProperties(context);
                final long latestEventTimestamp = mDbStorage.getLatestEventTimestamp("RV");
                ArrayList<EventData> events = mInstance.mDbStorage.loadEvents("RV");
                if (events.size() > 0) {
                    mEventsSendInProgress = true;
                    if (mInstance.mRVFormatter == null) {
                        mInstance.mRVFormatter = new RewardedVideoEventsFormatter();
                    }
                    String data = mInstance.mRVFormatter.format(events, generalProperties);
                    (new EventsSender(new IEventsSenderResultListener() {
                        @Override
                        public void onEventsSenderResult(boolean shouldClearDB) {
                            //if event sent successfully, clear it from DataBase
                            if (shouldClearDB) {
                                // Only the database is cleared, since these events were loaded
                                // from storage and never sat in mLocalEvents.
                                mDbStorage.clearEvents("RV", latestEventTimestamp);
                            }
                            mEventsSendInProgress = false;
                        }
                    })).execute(data, mInstance.mServerUrl);
                }
            }
        }
        // Posted on every call, whether or not stored events were sent.
        SuperLooper.getLooper().post(new GeneralPropertiesWorker(context));
    }
}
