/*
 * Callback told which tab listener and tag became active.
 */
package com.valnenor.dropsend.app.activities.common;

public interface TabListenerObserver {

    void OnActiveTabChanged(TabListener changedTab, String tag);
}
