/*
 * Maps rows of the ScheduleDays table to ScheduleDay objects and answers schedule queries about
 * them on the active app's database. Each query goes through query, which hands the SQL to LOADER,
 * whose loadModel copies the five columns into a new day. Days also travel in a Parcel, where
 * writeToParcel and CREATOR must keep the same field order.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;

import java.util.List;

/**
 * A festival day, from its start to its end in seconds.
 */
public class ScheduleDay extends Model implements Parcelable {

    /**
     * Creating this loader registers it with ModelLoader when the class initializes. The column
     * list also sets the JSON keys of the ScheduleDays subpackage, and ScheduleDayId, as the first
     * column, is the id.
     */
    public static final TableLoader LOADER = new TableLoader(ModelType.SCHEDULE_DAY, "ScheduleDays",
            "ScheduleDayId INTEGER PRIMARY KEY,Name TEXT,StartTime INTEGER,EndTime INTEGER,ScheduleDayTitle TEXT") {
        @Override
        public Model loadModel(Cursor c) {
            ScheduleDay day = new ScheduleDay();
            day.id = readLong(c, "ScheduleDayId");
            day.name = readString(c, "Name");
            day.start = readLong(c, "StartTime");
            day.end = readLong(c, "EndTime");
            day.title = readString(c, "ScheduleDayTitle");
            return day;
        }
    };

    private long id, start, end;
    private String name, title;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SCHEDULE_DAY;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The day the event starts in, or null.
     */
    public static ScheduleDay getScheduleDayForEvent(long start, long end) {
        // Only start is matched, against a half-open range: a day from 1000 to 2000 holds an event
        // starting at 1000 or 1999, not one at 2000. The same value fills both placeholders, and
        // with overlapping days the first row the database returns wins.
        List<ScheduleDay> days = query("SELECT * FROM ScheduleDays WHERE StartTime <= ? AND ? < EndTime",
                String.valueOf(start), String.valueOf(start));
        return days.isEmpty() ? null : days.get(0);
    }

    public static List<ScheduleDay> getDaysWithEvents() {
        // A day is kept when some event starts inside its half-open range, so days without events
        // drop out; results come in start-time order.
        return query("SELECT * FROM ScheduleDays d WHERE EXISTS (SELECT 1 FROM Events e"
                + " WHERE e.StartTime >= d.StartTime AND e.StartTime < d.EndTime) ORDER BY d.StartTime");
    }

    public static List<ScheduleDay> getDaysWithEventsAtStage(long stageId) {
        return query("SELECT * FROM ScheduleDays d WHERE EXISTS (SELECT 1 FROM Events e WHERE e.StageId = ?"
                + " AND e.StartTime >= d.StartTime AND e.StartTime < d.EndTime) ORDER BY d.StartTime", String.valueOf(stageId));
    }

    private static List<ScheduleDay> query(String sql, String... args) {
        return LOADER.loadModels(DatabaseFactory.getAppDatabase(), sql, args);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // CREATOR reads these back in this exact order, so adding or reordering a field needs the
        // same change there.
        dest.writeLong(id);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeString(name);
        dest.writeString(title);
    }

    public static final Creator<ScheduleDay> CREATOR = new Creator<ScheduleDay>() {
        @Override
        public ScheduleDay createFromParcel(Parcel in) {
            ScheduleDay day = new ScheduleDay();
            day.id = in.readLong();
            day.start = in.readLong();
            day.end = in.readLong();
            day.name = in.readString();
            day.title = in.readString();
            return day;
        }

        @Override
        public ScheduleDay[] newArray(int size) {
            return new ScheduleDay[size];
        }
    };
}
