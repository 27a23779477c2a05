/*
 * Keeps the user's reminder time for an event, one row per event in the EventAlerts table, where
 * the event id is the primary key and doubles as the model id. The anonymous LOADER maps each row,
 * and getEventAlertFromId asks ModelCore for the alert of an event.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.TableLoader;

/**
 * A reminder the user set for an event.
 */
public class EventAlert extends Model {

    public static final TableLoader LOADER = new TableLoader(ModelType.EVENT_ALERT, "EventAlerts",
            "EventId INTEGER PRIMARY KEY,AlertTime INTEGER") {
        @Override
        public Model loadModel(Cursor c) {
            EventAlert alert = new EventAlert();
            alert.eventId = readLong(c, "EventId");
            alert.alertTime = readLong(c, "AlertTime");
            return alert;
        }
    };

    private long eventId, alertTime;

    @Override
    public long getId() {
        return eventId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ALERT;
    }

    public long getAlertTime() {
        return alertTime;
    }

    /**
     * The alert set for the event, or null.
     */
    public static EventAlert getEventAlertFromId(long eventId) {
        try {
            // A missing alert surfaces as ModelNotFoundException, which is turned into null so
            // callers test for absence instead of catching.
            return (EventAlert) ModelCore.getCore().requestModel(ModelType.EVENT_ALERT, eventId, false);
        } catch (ModelCore.ModelNotFoundException e) {
            return null;
        }
    }
}
