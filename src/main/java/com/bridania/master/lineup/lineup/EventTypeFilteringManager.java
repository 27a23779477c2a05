package com.bridania.master.lineup.lineup;

/**
 * An event-type filter handed from screen to screen: a list of event type ids and whether the
 * screens show only those types (filter type "include", the default) or every type but those
 * ("exclude"). Without ids nothing is filtered.
 */
public class EventTypeFilteringManager {
    private static final String EXCLUDE = "exclude";

    private final long[] eventTypeIds;
    private final String eventFilterType;

    public EventTypeFilteringManager(long[] eventTypeIds, String eventFilterType) {
        this.eventTypeIds = eventTypeIds;
        this.eventFilterType = eventFilterType;
    }

    public long[] getEventTypeIds() {
        return eventTypeIds;
    }

    public String getEventFilterType() {
        return eventFilterType;
    }

    public boolean isFiltering() {
        return eventTypeIds != null && eventTypeIds.length > 0;
    }

    public boolean isIncluding() {
        return !EXCLUDE.equalsIgnoreCase(eventFilterType);
    }

    public boolean isEventTypeIncluded(long eventTypeId) {
        if (!isFiltering()) {
            return true;
        }
        boolean listed = false;
        for (long id : eventTypeIds) {
            listed |= id == eventTypeId;
        }
        return listed == isIncluding();
    }

    /**
     * The ids as a comma list, e.g. "1,3", as ModelQueries takes them; empty when not filtering.
     */
    public String getIdListString() {
        StringBuilder sb = new StringBuilder();
        if (isFiltering()) {
            for (long id : eventTypeIds) {
                sb.append(sb.length() == 0 ? "" : ",").append(id);
            }
        }
        return sb.toString();
    }
}
