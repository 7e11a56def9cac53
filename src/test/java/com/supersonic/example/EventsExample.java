/*
 * Drives both managers the way an app would. It points each at the address from the events.url
 * system property, starts them and logs four events each. It then polls the shared database until
 * the rows drain or the wait runs out, and prints what remains.
 */
package com.supersonic.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.supersonic.eventsmodule.DataBaseEventsStorage;
import com.supersonic.eventsmodule.EventData;
import com.supersonic.mediationsdk.events.InterstitialEventsManager;
import com.supersonic.mediationsdk.events.RewardedVideoEventsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's part, not a test: run as the README says, with -Devents.url pointing at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = System.getProperty("events.url");
        InterstitialEventsManager interstitial = InterstitialEventsManager.getInstance();
        RewardedVideoEventsManager rewardedVideo = RewardedVideoEventsManager.getInstance();
        // The address is set before start; the managers' tests show that start reads back the
        // saved address.
        interstitial.setEventsUrl(url, context);
        rewardedVideo.setEventsUrl(url, context);
        interstitial.start(context);
        rewardedVideo.start(context);

        interstitial.log(new EventData(23, new JSONObject().put("placement", "Home")));
        interstitial.log(new EventData(2, new JSONObject().put("provider", "Mediation")));
        interstitial.log(new EventData(23, new JSONObject().put("placement", "")));
        // Event 26 is the interstitial trigger id in the managers' tests, so this log should start
        // a send.
        interstitial.log(new EventData(26, new JSONObject().put("provider", "Mediation")));
        rewardedVideo.log(new EventData(2, new JSONObject().put("placement", "Level1")));
        rewardedVideo.log(new EventData(5, new JSONObject().put("provider", "Mediation")));
        rewardedVideo.log(new EventData(10, new JSONObject().put("placement", "")));
        // Event 14 is a send trigger for both types in the managers' tests.
        rewardedVideo.log(new EventData(14, new JSONObject().put("provider", "Mediation")));

        DataBaseEventsStorage storage = new DataBaseEventsStorage(context, "supersonic_sdk.db", 5);
        // Waits at most 50 rounds of 100 ms, about five seconds; each round idles the main looper
        // so sender results get delivered.
        for (int i = 0; i < 50 && storage.loadEvents("IS").size() + storage.loadEvents("RV").size() > 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("left stored: IS " + storage.loadEvents("IS").size() + ", RV " + storage.loadEvents("RV").size());
    }
}
