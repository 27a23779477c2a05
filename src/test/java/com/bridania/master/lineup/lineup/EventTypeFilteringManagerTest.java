/*
 * Checks the event type filter on plain values, without Android. An include list admits only the
 * listed ids and an exclude list admits every id but them. Null ids with a null mode filter
 * nothing and give an empty id string.
 */
package com.bridania.master.lineup.lineup;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class EventTypeFilteringManagerTest {

    @Test
    public void listedTypesAreIncludedOrExcludedAndNoIdsFilterNothing() {
        EventTypeFilteringManager including = new EventTypeFilteringManager(new long[]{1, 3}, "include");
        assertTrue(including.isEventTypeIncluded(3));
        assertFalse(including.isEventTypeIncluded(2));
        // The id string joins the ids with commas in array order: {1, 3} gives "1,3".
        assertEquals("1,3", including.getIdListString());

        EventTypeFilteringManager excluding = new EventTypeFilteringManager(new long[]{1, 3}, "exclude");
        assertFalse(excluding.isIncluding());
        assertFalse(excluding.isEventTypeIncluded(3));
        assertTrue(excluding.isEventTypeIncluded(2));

        EventTypeFilteringManager none = new EventTypeFilteringManager(null, null);
        assertFalse(none.isFiltering());
        assertTrue(none.isEventTypeIncluded(2));
        assertEquals("", none.getIdListString());
    }
}
