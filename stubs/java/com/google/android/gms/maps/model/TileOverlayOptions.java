package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileOverlayOptions (play-services-maps is not served).
 */
public final class TileOverlayOptions {
    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
