package com.bridania.master.discover.nowandnext;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.util.TimeUtils;

import java.util.List;

/**
 * The events of Now and Next: those on now, then on each stage the next one to start.
 */
public class NowAndNextListAdapter {

    public List<Long> getEvents() {
        Database db = DatabaseFactory.getAppDatabase();
        String now = String.valueOf(TimeUtils.getCurrentTime());
        List<Long> events = db.queryForLongs("SELECT EventId FROM Events WHERE StartTime <= ? AND EndTime > ? ORDER BY StartTime", now, now);
        events.addAll(db.queryForLongs("SELECT EventId FROM Events e WHERE StartTime > ? AND NOT EXISTS (SELECT 1 FROM Events n"
                + " WHERE n.StageId = e.StageId AND n.StartTime > ? AND n.StartTime < e.StartTime) ORDER BY StartTime", now, now));
        return events;
    }
}
