/*
 * Models a push tag row, read by an anonymous loader that sets its id, name and display name.
 * getTagFromId looks a tag up through the shared ModelCore instead of querying the table itself,
 * and turns a missing tag into null.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.TableLoader;

/**
 * A push category; its name is the notification channel's id.
 */
public class PushTag extends Model {

    public static final TableLoader LOADER = new TableLoader(ModelType.PUSH_TAG, "PushTags",
            "PushTagId INTEGER PRIMARY KEY,Name TEXT,DisplayName TEXT") {
        @Override
        public Model loadModel(Cursor c) {
            PushTag tag = new PushTag();
            tag.id = readLong(c, "PushTagId");
            tag.name = readString(c, "Name");
            tag.displayName = readString(c, "DisplayName");
            return tag;
        }
    };

    private long id;
    private String name, displayName;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.PUSH_TAG;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The tag with this id, or null.
     */
    public static PushTag getTagFromId(long id) {
        try {
            // The cast expects the PUSH_TAG model from the core to be a PushTag, which is what
            // this class's loader builds; a lookup that finds nothing raises
            // ModelNotFoundException, caught below.
            return (PushTag) ModelCore.getCore().requestModel(ModelType.PUSH_TAG, id);
        } catch (ModelCore.ModelNotFoundException e) {
            return null;
        }
    }
}
