/*
 * Runs the camera step of taking a photo, serving as the CameraPreview's callback. getCamera()
 * opens the back camera, onDimensionsKnown() keeps two widths, and onPictureReady() receives the
 * bytes of each shot. Those bytes go to a temporary file in the cache folder, and its Uri and the
 * two widths go to FilterActivity before this screen closes. The opened camera stays in a field
 * until onCameraReleased() clears it.
 */
package com.bridania.master.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The live camera screen: CameraPreview shows the back camera; the shutter button takes a photo
 * and hands it to the filter screen, which keeps the square the preview shows.
 */
public class CameraPreviewActivity extends BaseActivity implements CameraPreview.CameraCallback {
    private static final String TAG = CameraPreviewActivity.class.getSimpleName();

    private CameraPreview preview;
    private Camera camera;
    private int screenWidth;
    /**
     * Shorter side of the preview area; with screenWidth it gives the share of the photo's width
     * that FilterFragment keeps.
     */
    private int regulatorWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_preview_activity);
        setTitle(R.string.camera_title);
        setDrawerAllEnabled(false);
        preview = (CameraPreview) findViewById(R.id.camera_preview);
        preview.setCallback(this);
    }

    /**
     * Opens the first back camera, turned to show and take photos upright; null when there is
     * none or it cannot be opened.
     */
    @Override
    public Camera getCamera() {
        if (camera == null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // The loop stops as soon as a camera is open, so only the first back camera is used.
            for (int id = 0; id < Camera.getNumberOfCameras() && camera == null; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        camera = Camera.open(id);
                    } catch (RuntimeException e) {
                        Log.e(TAG, "Cannot open the camera", e);
                        // The field stays null, so the next call tries again.
                        return null;
                    }
                    // getRotation() gives a count of quarter turns, hence the times 90, and adding
                    // 360 keeps the value non-negative. A sensor at 90 gives 90 on an upright
                    // display and (90 - 90 + 360) % 360 = 0 when the display is turned once.
                    int rotation = (info.orientation - getWindowManager().getDefaultDisplay().getRotation() * 90 + 360) % 360;
                    camera.setDisplayOrientation(rotation);
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setRotation(rotation);
                    camera.setParameters(parameters);
                }
            }
        }
        return camera;
    }

    @Override
    public void onCameraReleased() {
        // Lets the next getCamera() open the camera anew.
        camera = null;
    }

    @Override
    public void onDimensionsKnown(Rect rect) {
        screenWidth = rect.width();
        regulatorWidth = Math.min(rect.width(), rect.height());
    }

    public void onClickShutter(View v) {
        preview.takePhoto();
    }

    @Override
    public void onPictureReady(byte[] data) {
        try {
            File photo = File.createTempFile("preview", ".jpg", getCacheDir());
            OutputStream out = new FileOutputStream(photo);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            startActivity(FilterActivity.createIntentFromPreview(this, Uri.fromFile(photo), screenWidth, regulatorWidth, false, true));
            // Finishing takes the camera screen off the back stack once the photo is handed on.
            finish();
        } catch (IOException e) {
            Log.e(TAG, "Cannot keep the photo", e);
            Toast.makeText(this, R.string.filter_save_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
