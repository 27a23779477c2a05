package com.bridania.master.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test photos and the crop screen, for the camera tests.
 */
final class Photos {

    /**
     * The same empty folder for every test: FileProvider keeps the storage root it first saw.
     */
    private static File storage;

    private Photos() {
    }

    /**
     * A device with empty mounted storage, its public folders inside it as on a phone, where the
     * camera screen's permissions are granted.
     */
    static void grantCameraAndStorage() throws Exception {
        if (storage == null) {
            storage = Files.createTempDirectory("storage").toFile();
        }
        deleteContents(storage);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * A JPEG of width x height, red on its left half and blue on its right, with the EXIF
     * orientation given (0 for none).
     */
    static File redLeftBlueRight(String name, int width, int height, int exifOrientation) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2, height, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(width / 2, 0, width, height, paint);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        OutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        if (exifOrientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return file;
    }

    /**
     * Opens the crop screen with the intent the camera screen sent, presses its crop button and
     * returns the screen's result.
     */
    static Intent crop(Intent request) {
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        Menu menu = new RoboMenu(crop);
        crop.onCreateOptionsMenu(menu);
        crop.onOptionsItemSelected(menu.getItem(0));
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    /**
     * Checks that the image is square and shows, upright, a photo whose left half (red) was meant
     * to be its top: red above, blue below.
     */
    static void assertUprightSquare(Uri image) throws Exception {
        Bitmap bitmap = decode(image);
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        int side = bitmap.getWidth();
        assertTrue(isRed(bitmap.getPixel(side - 5, 5)));
        assertTrue(isBlue(bitmap.getPixel(5, side - 5)));
    }

    static Bitmap decode(Uri image) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(image)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static void deleteContents(File folder) {
        for (File file : folder.listFiles()) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }

    static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.blue(color) < 60;
    }

    static boolean isBlue(int color) {
        return Color.blue(color) > 200 && Color.red(color) < 60;
    }
}
