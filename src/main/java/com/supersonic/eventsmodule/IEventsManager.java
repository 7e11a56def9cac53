/*
 * Settings and logging calls shared by both ad-type event managers; the tests drive each manager
 * through them.
 */
package com.supersonic.eventsmodule;

import android.content.Context;

public interface IEventsManager {
    void log(EventData eventData);

    void setBackupThreshold(int backupThreshold);

    void setEventsUrl(String url, Context context);

    void setIsEventsEnabled(boolean isEnabled);

    void setMaxNumberOfEvents(int maxNumberOfEvents);
}
