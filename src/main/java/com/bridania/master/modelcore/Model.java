/*
 * Gives every model an identity of type plus id, so two instances, even of different classes, are
 * equal when both match. The enum names the types that loaders register under and that models are
 * looked up by.
 */
package com.bridania.master.modelcore;

/**
 * Base of every festival model: a row of one table, known by its type and id.
 */
public abstract class Model {

    public enum ModelType {
        ARTIST, EVENT, EVENT_ARTIST, EVENT_REVIEW, EVENT_TYPE, EVENT_ALERT, FAQ, FAQ_CATEGORY,
        FEATURED_EVENT, FEATURED_NEWS, FEED, FILTER, FILTER_IMAGE_OVERLAYS, FOOD_TYPE,
        MAP_PIN_CATEGORY, MAP_PIN_ITEM, MAP_PIN_SUB_TYPE, MAP_PIN_ITEM_TYPE, MAP_PIN_TYPE,
        MAP_PIN_ADDRESS, MAP_CONFIGURATION, MENU_ITEM, NEWS, PARKING, PARKING_TYPE, PARTNER, POI,
        PUSH_TAG, RADIO_HISTORY, SCHEDULE_DAY, SPONSOR, STAGE, STAGE_ADDRESS, SUB_TYPE,
        VENDOR_FOOD_TYPE, VENDOR_REVIEW, WEATHER, GEO_NOTIFICATION, FACEBOOK_GENERAL,
        FACEBOOK_LOCATION, FACEBOOK_SCHEDULE
    }

    public abstract long getId();

    public abstract ModelType getModelType();

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Model)) {
            return false;
        }
        Model other = (Model) o;
        return getModelType() == other.getModelType() && getId() == other.getId();
    }

    @Override
    public int hashCode() {
        // Mixes the type name's hash with the id folded to 32 bits by XOR of its two halves,
        // matching equals; an id of 5 contributes 5.
        return 31 * String.valueOf(getModelType()).hashCode() + (int) (getId() ^ (getId() >>> 32));
    }
}
