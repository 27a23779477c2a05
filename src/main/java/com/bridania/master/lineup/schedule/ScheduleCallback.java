package com.bridania.master.lineup.schedule;

/**
 * What the schedule screens ask of their host.
 */
public interface ScheduleCallback {
    /**
     * The user asked to browse the lineup.
     */
    void onClickLineup();
}
