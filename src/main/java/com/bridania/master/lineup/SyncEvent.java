/*
 * Carries a single event id in one public, mutable field.
 */
package com.bridania.master.lineup;

public class SyncEvent {

    public long eventId;

    public SyncEvent(long id) {
        this.eventId = id;
    }
}
