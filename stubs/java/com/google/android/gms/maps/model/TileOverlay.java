package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' TileOverlay (play-services-maps is not served): a layer of tiles that
 * its provider serves. Nothing is drawn, so there is no tile cache to clear. getTileProvider is
 * not in the real API: it lets a test ask for the tiles the map would draw.
 */
public final class TileOverlay {
    private final TileOverlayOptions options;
    private final List<TileOverlay> map;
    private boolean visible = true;

    /**
     * Made by GoogleMap.addTileOverlay, which passes the map's list of tile overlays.
     */
    public TileOverlay(TileOverlayOptions options, List<TileOverlay> map) {
        this.options = options;
        this.map = map;
    }

    public TileProvider getTileProvider() {
        return options.tileProvider;
    }

    public void clearTileCache() {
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
