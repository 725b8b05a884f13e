/*
 * A thin static wrapper around the default greenrobot EventBus, so every poster and subscriber
 * shares one bus instance.
 */
package com.evvirio.bpm.common;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * The app's event bus: screens, views and servers exchange EventData and the other event objects
 * through it, and subscribers receive them in onEventMainThread.
 */
public class EventHelper {

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Screens register on every resume, and fragments register children that may have no
     * subscriber method, so a repeated or empty registration is passed over.
     */
    public static void register(Object subscriber) {
        if (subscriber == null || EventBus.getDefault().isRegistered(subscriber)) {
            return;
        }
        try {
            EventBus.getDefault().register(subscriber);
        } catch (EventBusException e) {
            // no onEvent method: nothing to deliver to it
        }
    }

    public static void unregister(Object subscriber) {
        // An object that was never registered is skipped rather than handed to EventBus, so
        // callers may unregister without checking first.
        if (subscriber != null && EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }
}
