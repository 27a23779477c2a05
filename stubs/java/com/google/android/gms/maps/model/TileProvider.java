package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileProvider (play-services-maps is not served).
 */
public interface TileProvider {
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
