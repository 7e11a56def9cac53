/*
 * Gets EventsSender's result: true only when the server answered 200.
 */
package com.supersonic.eventsmodule;

public interface IEventsSenderResultListener {
    void onEventsSenderResult(boolean shouldClearDB);
}
