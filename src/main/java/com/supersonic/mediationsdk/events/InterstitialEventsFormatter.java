/*
 * Formats batches under the ad unit interstitial; all logic is inherited.
 */
package com.supersonic.mediationsdk.events;

public class InterstitialEventsFormatter extends BaseEventsFormatter {
    public InterstitialEventsFormatter() {
        super("interstitial");
    }
}
