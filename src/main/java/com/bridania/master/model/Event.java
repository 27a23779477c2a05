/*
 * Holds one row of the Events table as an Event for schedule and discover screens. EventLoader
 * declares the table's columns, maps each cursor row to an Event in loadModel and offers discover
 * queries plus the artists joined to an event through EventArtists; LOADER is its only instance.
 * start and end come from StartTime and EndTime, while utcStart comes from AbsoluteStartTime.
 * isScheduled asks a ScheduledEvent for this event's id.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.TableLoader;
import com.bridania.master.userdb.ScheduledEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * One performance: an artist (or several) on a stage, with start and end in seconds.
 */
public class Event extends Model implements DiscoverModel {

    /**
     * The single EventLoader, since its constructor is private.
     */
    public static final EventLoader LOADER = new EventLoader();

    private long id, artistId, stageId, eventTypeId;
    private long start, end, utcStart;
    private String title, ticketingUrl, alertMessage, registrationUrl, showInfo;
    private boolean multiArtist;
    private long reviewCount;
    private double avgRating;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT;
    }

    @Override
    public String getDiscoverTitle() {
        return title;
    }

    /**
     * Events have no image of their own: the tile shows the placeholder.
     */
    @Override
    public String getDiscoverImageUrl() {
        return null;
    }

    public long getArtistId() {
        return artistId;
    }

    public long getStageId() {
        return stageId;
    }

    public long getEventTypeId() {
        return eventTypeId;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getUTCStart() {
        return utcStart;
    }

    public String getTitle() {
        return title;
    }

    public String getTicketingUrl() {
        return ticketingUrl;
    }

    public String getAlertMessage() {
        return alertMessage;
    }

    public String getRegistrationUrl() {
        return registrationUrl;
    }

    public String getShowInfo() {
        return showInfo;
    }

    public boolean isMultiArtist() {
        return multiArtist;
    }

    public long getReviewCount() {
        return reviewCount;
    }

    public double getAvgRating() {
        return avgRating;
    }

    /**
     * Builds a ScheduledEvent for this id on each call, so the answer follows the user's schedule
     * rather than state kept in this model.
     */
    public boolean isScheduled() {
        return new ScheduledEvent(id).isScheduled();
    }

    public static class EventLoader extends TableLoader {
        private EventLoader() {
            // Names the table and its columns; ScheduledCount and IsFeatured are used by the
            // discover queries below rather than by loadModel.
            super(ModelType.EVENT, "Events", "EventId INTEGER PRIMARY KEY,ArtistId INTEGER,StageId INTEGER,"
                    + "EventTypeId INTEGER,StartTime INTEGER,EndTime INTEGER,Title TEXT,IsMultiArtist BOOLEAN,"
                    + "TicketingUrl TEXT,AlertMessage TEXT,RegistrationUrl TEXT,ReviewCount INTEGER,AvgRating REAL,"
                    + "ShowInfo TEXT,ScheduledCount INTEGER,IsFeatured BOOLEAN,SchedulingServiceEventId INTEGER,"
                    + "AbsoluteStartTime INTEGER,AbsoluteEndTime INTEGER,Waitlisted INTEGER");
        }

        /**
         * The artists of a multi-artist event, in their order on it.
         */
        public List<Artist> getParticipants(Database db, Event event) {
            // Joins EventArtists to Artists on ArtistId and binds the event id as the only query
            // argument, so the event's own artistId field plays no part; an event without
            // EventArtists rows yields no artists.
            return Artist.LOADER.loadModels(db, "SELECT a.* FROM Artists a JOIN EventArtists ea ON ea.ArtistId = a.ArtistId"
                    + " WHERE ea.EventId = ? ORDER BY ea.SortOrder", String.valueOf(event.getId()));
        }

        /**
         * The events on the most users' schedules first.
         */
        public ArrayList<Event> loadDiscoverMostScheduled(String limit, boolean useLimit) {
            // Ordered by ScheduledCount, highest first; limit and useLimit go straight to
            // loadModels.
            return loadModels("SELECT * FROM Events ORDER BY ScheduledCount DESC", limit, useLimit);
        }

        public ArrayList<Event> loadDiscoverFeaturedEvents() {
            // Every featured event, earliest StartTime first, with no limit.
            return loadModels("SELECT * FROM Events WHERE IsFeatured = 1 ORDER BY StartTime", null, false);
        }

        @Override
        public Model loadModel(Cursor c) {
            Event event = new Event();
            // Columns are read by name; AbsoluteStartTime feeds utcStart, and AbsoluteEndTime is
            // not read into the model.
            event.id = readLong(c, "EventId");
            event.artistId = readLong(c, "ArtistId");
            event.stageId = readLong(c, "StageId");
            event.eventTypeId = readLong(c, "EventTypeId");
            event.start = readLong(c, "StartTime");
            event.end = readLong(c, "EndTime");
            event.utcStart = readLong(c, "AbsoluteStartTime");
            event.title = readString(c, "Title");
            event.multiArtist = readBoolean(c, "IsMultiArtist");
            event.ticketingUrl = readString(c, "TicketingUrl");
            event.alertMessage = readString(c, "AlertMessage");
            event.registrationUrl = readString(c, "RegistrationUrl");
            event.reviewCount = readLong(c, "ReviewCount");
            event.avgRating = readDouble(c, "AvgRating");
            event.showInfo = readString(c, "ShowInfo");
            return event;
        }
    }
}
