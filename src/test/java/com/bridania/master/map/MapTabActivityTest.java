/*
 * Robolectric tests of the map screen and of Downloader, which fetches the map's files. The map
 * tests open MapTabActivity, wait for its GoogleMap to carry pins, and check pin visibility by
 * category, the camera target for a requested model, and the switch between tile overlay and
 * ground image by zoom. The download tests run against a local HttpServer that can pause mid-body
 * or drop the connection. They check that two overlapping image downloads keep their own pixels,
 * that a broken download leaves no file that counts as cached, and that a silent server makes the
 * download give up. The before-hook loads the festival for every test.
 */
package com.bridania.master.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Downloader;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapTabActivityTest {
    private MainMenuActivity launcher;

    @Before
    public void loadFestival() throws Exception {
        launcher = TestSupport.loadFestival();
    }

    /**
     * Builds the activity through its whole setup lifecycle from the given intent.
     */
    public static MapTabActivity start(Intent intent) {
        return Robolectric.buildActivity(MapTabActivity.class, intent).setup().get();
    }

    /**
     * The screen's map, once its pins are on it.
     */
    public static GoogleMap mapOf(MapTabActivity activity) throws Exception {
        // The map arrives through a callback, so it is stored in an AtomicReference and polled
        // until pins have been added.
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map_container);
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        fragment.getMapAsync(map::set);
        TestSupport.waitUntil(() -> map.get() != null && !map.get().getMarkers().isEmpty());
        return map.get();
    }

    /**
     * Returns the first pin with the given title, or null when there is none.
     */
    public static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    private static Intent mapIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MapTabActivity.class);
    }

    @Test
    public void launcherMenuOpensTheMapWithPinsShownByCategory() throws Exception {
        NavigationView menu = (NavigationView) launcher.findViewById(R.id.nav_view);
        launcher.onNavigationItemSelected(menu.getMenu().findItem(R.id.main_menu_map));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MapTabActivity.class.getName(), intent.getComponent().getClassName());

        MapTabActivity activity = start(intent);
        GoogleMap map = mapOf(activity);
        // 4 POIs, 3 stages (Garden Stage by its address), the 2 parking lots that have coordinates
        assertEquals(9, map.getMarkers().size());
        for (Marker marker : map.getMarkers()) {
            assertTrue(marker.getTitle(), marker.isVisible());
        }
        assertEquals(new LatLng(51.8998, 4.479), marker(map, "Garden Stage").getPosition());
        // Without a requested model the camera opens at zoom 16.
        assertEquals(16f, map.getCameraPosition().zoom, 0);

        // the user hides the bars: the choice is kept and the bar's pin goes
        shadowOf(activity).clickMenuItem(R.id.menu_map_pins);
        // The pin menu opens a list dialog with one row per category.
        ListView categories = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int bar = -1;
        // Finds the "Bar" row's index; it stays -1 when no such row exists.
        for (int i = 0; i < categories.getCount(); i++) {
            if ("Bar".equals(categories.getItemAtPosition(i))) {
                bar = i;
            }
        }
        // Runs pending main-thread work before the click, which reads the row's child view.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the row turns the category off; the choice is saved to the map preferences and
        // the bar's pin is hidden.
        categories.performItemClick(categories.getChildAt(bar), bar, bar);
        assertFalse(PreferencesFactory.getActiveMapPreferences().pinCategoryEnabled("Bar"));
        assertFalse(marker(map, "The Buoy Bar").isVisible());
        assertTrue(marker(map, "Salt & Smoke").isVisible());

        // a new map keeps the category hidden
        assertFalse(marker(mapOf(start(mapIntent())), "The Buoy Bar").isVisible());
    }

    @Test
    public void mapOpensOnTheModelTheCallerAsksFor() throws Exception {
        // Asks for stage 2 with show_location, so the camera centres on the stage at zoom 17 and
        // opens its info window.
        Intent stage = mapIntent().putExtra("ModelType", "Stage").putExtra("ModelId", 2L).putExtra("show_location", true);
        GoogleMap map = mapOf(start(stage));
        assertEquals(new LatLng(51.9031, 4.4867), map.getCameraPosition().target);
        assertEquals(17f, map.getCameraPosition().zoom, 0);
        assertTrue(marker(map, "Lighthouse Tent").isInfoWindowShown());

        // A POI request opens only that POI's info window, not the other pins' windows.
        Intent poi = mapIntent().putExtra("ModelType", "POI").putExtra("ModelId", 3L).putExtra("show_location", true);
        map = mapOf(start(poi));
        assertEquals(new LatLng(51.9026, 4.4812), map.getCameraPosition().target);
        assertTrue(marker(map, "Green Bowl").isInfoWindowShown());
        assertFalse(marker(map, "Salt & Smoke").isInfoWindowShown());

        // a stage pin's label opens the stage
        MapTabActivity activity = start(stage);
        map = mapOf(activity);
        // Clicking a stage pin's info window starts the stage screen for that stage's id.
        activity.onInfoWindowClick(marker(map, "Lighthouse Tent"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra(StageActivity.EXTRA_STAGE_ID, -1));
    }

    @Test
    public void proOverlayShowsTilesFromTheLowestTileZoomAndTheGroundImageBelow() throws Exception {
        GoogleMap map = mapOf(start(mapIntent()));
        // the map's images come from the server and are unpacked into the configuration's folder
        TestSupport.waitUntil(() -> map.getGroundOverlays().size() == 1);
        assertEquals(1, map.getTileOverlays().size());
        TileOverlay tiles = map.getTileOverlays().get(0);
        GroundOverlay ground = map.getGroundOverlays().get(0);
        assertEquals(51.895, ground.getBounds().southwest.latitude, 0);
        assertEquals(4.495, ground.getBounds().northeast.longitude, 0);

        // initial zoom 16
        assertTrue(tiles.isVisible());
        assertFalse(ground.isVisible());
        // At zoom 15 the provider serves only the tiles it has; the next tile to the east comes
        // back as NO_TILE.
        assertNotSame(TileProvider.NO_TILE, tiles.getTileProvider().getTile(16792, 10838, 15));
        assertSame(TileProvider.NO_TILE, tiles.getTileProvider().getTile(16793, 10838, 15));

        // At 14.5, below the lowest tile zoom, the tiles are hidden and the ground image is shown
        // instead.
        map.moveCamera(CameraUpdateFactory.zoomTo(14.5f));
        assertFalse(tiles.isVisible());
        assertTrue(ground.isVisible());

        // At exactly zoom 15 the tiles come back, so the switch is at the lowest tile zoom itself.
        map.moveCamera(CameraUpdateFactory.zoomTo(15));
        assertTrue(tiles.isVisible());
        assertFalse(ground.isVisible());
    }

    /**
     * One server is shared by all tests and created on first use; port 0 lets the system pick a
     * free port.
     */
    private static HttpServer images;

    /**
     * Serves path on 127.0.0.1: the first bytes, then, once go is counted down, the rest; with
     * the rest null the connection breaks instead.
     */
    private static String serve(String path, byte[] first, CountDownLatch go, byte[] rest) throws IOException {
        if (images == null) {
            images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A cached pool gives each exchange its own thread, so a handler held on its latch
            // does not stall other requests.
            images.setExecutor(Executors.newCachedThreadPool());
            images.start();
        }
        // Each path gets its own context, and a server refuses a path registered twice, so every
        // test uses a path of its own.
        images.createContext("/" + path, exchange -> {
            // A response length of 0 makes the body chunked, so it can be sent in parts with a
            // pause in between.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(first);
            // The flush pushes the first part to the client before the handler blocks on the
            // latch.
            exchange.getResponseBody().flush();
            try {
                go.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Throwing ends the exchange before the body is finished, so the client sees the
            // connection break.
            if (rest == null) {
                throw new IOException("connection lost");
            }
            exchange.getResponseBody().write(rest);
            exchange.close();
        });
        return "http://127.0.0.1:" + images.getAddress().getPort() + "/" + path;
    }

    private static byte[] png(int color) {
        // An 8 by 8 image filled with one colour, so any pixel of the decoded file shows which
        // image it came from.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scaledImagesDownloadedAtOnceKeepTheirOwnPixels() throws Exception {
        byte[] red = png(Color.RED);
        CountDownLatch go = new CountDownLatch(1);
        // Red is split in half: the first half is sent at once and the rest only after go. Blue is
        // served in full, since a latch of 0 never blocks.
        String slow = serve("red.png", Arrays.copyOf(red, red.length / 2), go, Arrays.copyOfRange(red, red.length / 2, red.length));
        String fast = serve("blue.png", png(Color.BLUE), new CountDownLatch(0), new byte[0]);
        Downloader downloader = new Downloader(RuntimeEnvironment.getApplication(), null, null);
        // The red download runs on its own thread; a single "_temp_file__" file in the cache shows
        // it is midway.
        FutureTask<File> first = new FutureTask<>(() -> downloader.downloadBlockScaleImage(slow, 4, 4));
        new Thread(first).start();
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        TestSupport.waitUntil(() -> cache.list((dir, name) -> name.startsWith("_temp_file__")).length == 1);

        // Blue is downloaded from start to end while red is still open, then red is released and
        // finished.
        File blue = downloader.downloadBlockScaleImage(fast, 4, 4);
        go.countDown();
        File redFile = first.get(10, TimeUnit.SECONDS);
        assertNotNull(redFile);
        // Each result decodes to its own colour, so the two downloads did not share a temporary
        // file.
        assertEquals(Color.RED, BitmapFactory.decodeFile(redFile.getPath()).getPixel(1, 1));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(blue.getPath()).getPixel(1, 1));

        // an answer that is no image gives no file
        assertNull(downloader.downloadBlockScaleImage(serve("page.png", "<html></html>".getBytes(), go, new byte[0]), 4, 4));
    }

    @Test
    public void brokenDownloadLeavesNoFileToTakeForCached() throws Exception {
        CountDownLatch go = new CountDownLatch(1);
        // 100 zero bytes are sent, then, once released, the connection breaks instead of
        // finishing.
        String url = serve("broken.zip", new byte[100], go, null);
        Downloader downloader = new Downloader(RuntimeEnvironment.getApplication(), null, null);
        downloader.requestPersistentDownload(url);
        // The partial file reaches 100 bytes while the server holds the rest back.
        TestSupport.waitUntil(() -> downloader.urlToFile(url).length() == 100);
        go.countDown();
        // After the break the partial file is deleted.
        TestSupport.waitUntil(() -> !downloader.urlToFile(url).exists());
        // after a restart
        assertFalse(new Downloader(RuntimeEnvironment.getApplication(), null, null).isCached(url));
    }

    @Test
    public void downloadGivesUpOnAServerThatNeverAnswers() throws Exception {
        // With a backlog of 1 the connection is accepted by the system, but nothing ever reads it
        // or answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            FutureTask<InputStream> download = new FutureTask<>(() -> Downloader.download("http://127.0.0.1:" + silent.getLocalPort() + "/map.zip"));
            new Thread(download).start();
            // The download must give up and return null within 25 seconds; otherwise get throws a
            // TimeoutException and the test fails.
            assertNull(download.get(25, TimeUnit.SECONDS));
        }
    }
}
