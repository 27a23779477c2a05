package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' GroundOverlay (play-services-maps is not served): one image laid
 * over the map within its bounds.
 */
public final class GroundOverlay {
    private final GroundOverlayOptions options;
    private final List<GroundOverlay> map;
    private boolean visible = true;

    /**
     * Made by GoogleMap.addGroundOverlay, which passes the map's list of ground overlays.
     */
    public GroundOverlay(GroundOverlayOptions options, List<GroundOverlay> map) {
        this.options = options;
        this.map = map;
    }

    public LatLngBounds getBounds() {
        return options.bounds;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void remove() {
        map.remove(this);
    }
}
