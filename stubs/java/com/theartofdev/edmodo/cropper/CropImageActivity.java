package com.theartofdev.edmodo.cropper;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the Android Image Cropper library's crop screen (not served). It shows the image
 * turned upright as its EXIF orientation says, with the crop window; the crop menu button writes
 * the window to a JPEG in the cache folder and returns its Uri. Back, up or an image that cannot
 * be read return RESULT_CANCELED.
 */
public class CropImageActivity extends AppCompatActivity {
    private static final String TAG = "CropImageActivity";
    private static final int MENU_CROP = 1;
    /**
     * Longest side the image is decoded at.
     */
    private static final int MAX_SIZE = 2048;

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cropImageView = new CropImageView(this);
        cropImageView.setOptions(getIntent());
        setContentView(cropImageView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bitmap image = load((Uri) getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE));
        if (image == null) {
            // An unreadable image gives RESULT_CANCELED here, whereas the library returns
            // CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error in the result.
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropImageView.setImageBitmap(image);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the crop item is added; the library's menu also has rotate items and, when flipping
        // is allowed, flip items.
        MenuItem crop = menu.add(Menu.NONE, MENU_CROP, Menu.NONE, "Crop");
        crop.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        int icon = getIntent().getIntExtra(CropImage.EXTRA_CROP_BUTTON_ICON, 0);
        if (icon != 0) {
            Drawable drawable = ContextCompat.getDrawable(this, icon).mutate();
            if (getIntent().hasExtra(CropImage.EXTRA_MENU_ICON_COLOR)) {
                drawable.setColorFilter(getIntent().getIntExtra(CropImage.EXTRA_MENU_ICON_COLOR, 0), PorterDuff.Mode.SRC_ATOP);
            }
            crop.setIcon(drawable);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_CROP) {
            Uri result = save(cropImageView.getCroppedImage());
            if (result != null) {
                setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
            } else {
                // A failed save also gives RESULT_CANCELED, whereas the library answers
                // CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
                setResult(RESULT_CANCELED);
            }
            finish();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The image down-sampled to MAX_SIZE and turned upright, or null when it cannot be read.
     */
    private Bitmap load(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(uri, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(uri, options);
            int degrees = rotationOf(uri);
            if (bitmap == null || degrees == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot read " + uri, e);
            return null;
        }
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * The clockwise turn the EXIF orientation asks for; read for file Uris, which the app passes.
     */
    private static int rotationOf(Uri uri) throws IOException {
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return 0;
        }
        switch (new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private Uri save(Bitmap cropped) {
        try {
            File file = File.createTempFile("cropped", ".jpg", getCacheDir());
            OutputStream out = new FileOutputStream(file);
            try {
                // Quality is fixed at 95 here, while the library uses its output quality option,
                // 90 by default.
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save the cropped image", e);
            return null;
        }
    }
}
