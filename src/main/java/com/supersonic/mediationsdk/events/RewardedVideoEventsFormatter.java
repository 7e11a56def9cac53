/*
 * Formats batches under the ad unit rewardedVideo; all logic is inherited.
 */
package com.supersonic.mediationsdk.events;

public class RewardedVideoEventsFormatter extends BaseEventsFormatter {
    public RewardedVideoEventsFormatter() {
        super("rewardedVideo");
    }
}
