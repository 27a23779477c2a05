/*
 * Supplies map tiles from local storage: for a tile's zoom, x and y it builds the relative path
 * image-folder/zoom/x/y.png, reads the file at that path under the configuration's folder when it
 * exists and otherwise the asset of that path, and wraps the bytes as a 256 by 256 tile. Any read
 * failure yields NO_TILE.
 */
package com.bridania.master.map.pro;

import android.content.Context;
import android.content.res.AssetManager;

import com.bridania.master.map.MapConfiguration;
import com.bridania.master.util.Utils;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves the map's own tiles, the files "zoom/x/y.png" of the configuration's image folder: the
 * downloaded folder first, else the copy seeded in the app's assets. Tiles it has not are left to
 * the base map.
 */
public class ProTileProvider implements TileProvider {
    private static final int TILE_SIZE = 256;

    private final Context context;
    private final AssetManager assetManager;
    private final MapConfiguration configuration;

    public ProTileProvider(Context context, AssetManager assetManager, MapConfiguration configuration) {
        this.context = context;
        this.assetManager = assetManager;
        this.configuration = configuration;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        // For zoom 15, x 3 and y 7 this gives the image folder followed by /15/3/7.png.
        String tilePath = configuration.getImageResourceFolder() + "/" + zoom + "/" + x + "/" + y + ".png";
        InputStream in = null;
        try {
            // Checking existence first lets a missing downloaded file fall back to the asset; if
            // neither exists, open throws and the catch returns NO_TILE.
            File file = new File(configuration.getFolder(context) + tilePath);
            in = file.exists() ? new FileInputStream(file) : assetManager.open(tilePath);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The stream's length is not known ahead, so it is copied in 4096-byte chunks until
            // read returns -1.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new Tile(TILE_SIZE, TILE_SIZE, bytes.toByteArray());
        } catch (IOException e) {
            return NO_TILE;
        } finally {
            // Runs on success and on failure alike; in is still null when opening threw.
            Utils.close(in);
        }
    }
}
