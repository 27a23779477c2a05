package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' Marker (play-services-maps is not served): a pin on the map, which
 * keeps its options, its visibility and whether its info window is open. getIcon is not in the
 * real API: it lets a test read the pin's image.
 */
public final class Marker {
    private final MarkerOptions options;
    private final List<Marker> map;
    private boolean visible;
    private boolean infoWindowShown;

    /**
     * Made by GoogleMap.addMarker, which passes the map's list of markers.
     */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.options = options;
        this.map = map;
        this.visible = options.visible;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            infoWindowShown = false;
        }
    }

    /**
     * Opens the info window, as a tap on the marker does; a marker with no title has none.
     */
    public void showInfoWindow() {
        infoWindowShown = visible && options.title != null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.remove(this);
    }
}
