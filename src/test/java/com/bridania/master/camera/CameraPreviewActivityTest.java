/*
 * An end-to-end Robolectric test of the live camera preview. It registers a back camera mounted at
 * 90 degrees, opens the preview from the camera screen, and drives the fake surface through
 * creation and an 800 x 480 change. It then checks the camera's settings, the letterboxed view
 * size, and the extras sent to the filter screen after the shutter. Finally it loads a known photo
 * into the filter screen and checks the square cut from it.
 */
package com.bridania.master.camera;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.bridania.master.R;
import com.bridania.master.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPreviewActivityTest {

    @Test
    public void previewShowsTheCameraAndHandsThePhotoToTheFilterScreen() throws Exception {
        Photos.grantCameraAndStorage();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // ShadowCamera returns this info for camera id 0. Its 90-degree mount is the value
        // expected back below as the display orientation.
        ShadowCamera.addCameraInfo(0, back);

        CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
        camera.findViewById(R.id.camera_live_preview).performClick();
        CameraPreviewActivity previewScreen = Robolectric.buildActivity(CameraPreviewActivity.class,
                shadowOf(camera).getNextStartedActivity()).setup().get();

        // The surface comes up landscape, 800 x 480.
        CameraPreview preview = (CameraPreview) previewScreen.findViewById(R.id.camera_preview);
        // Robolectric creates no real surface, so every registered callback is told of creation by
        // hand before the size change is emitted.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.OPAQUE, 800, 480);
        // Idling the main looper lets work posted by the surface callbacks finish before the
        // camera is read.
        shadowOf(previewScreen.getMainLooper()).idle();

        Camera opened = previewScreen.getCamera();
        assertTrue(shadowOf(opened).isPreviewing());
        assertEquals(90, shadowOf(opened).getDisplayOrientation());
        Camera.Parameters parameters = opened.getParameters();
        assertEquals(480, parameters.getPreviewSize().height);
        // The preview height follows the surface's 480 rows and the picture width its 800 columns.
        assertEquals(800, parameters.getPictureSize().width);
        // Letterboxed to the photo's 4:3 inside the surface.
        assertEquals(640, preview.getWidth());
        // Keeping 4:3 at the full 480 height gives 480 x 4 / 3 = 640, which fits within the 800
        // width, so the view is 640 x 480.
        assertEquals(480, preview.getHeight());

        previewScreen.findViewById(R.id.camera_preview_shutter).performClick();

        Intent filter = shadowOf(previewScreen).getNextStartedActivity();
        assertTrue(previewScreen.isFinishing());
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The source tag and both widths go to the filter screen, which cuts its square from them;
        // here the screen width is 640 and the regulator width 480.
        assertEquals("CameraPreview", filter.getStringExtra(FilterActivity.EXTRA_SOURCE));
        assertEquals(640, filter.getIntExtra(FilterActivity.EXTRA_SCREEN_WIDTH, 0));
        assertEquals(480, filter.getIntExtra(FilterActivity.EXTRA_REGULATOR_WIDTH, 0));

        // The filter screen keeps the square the preview showed: 600 x 600 of the 800 x 600 photo.
        File photo = new File(((Uri) filter.getParcelableExtra(FilterActivity.EXTRA_DATA)).getPath());
        // The test writes an 800 x 600 JPEG at the path the filter intent names, so the filter
        // screen loads a photo of known size.
        assertTrue(Photos.redLeftBlueRight("preview.jpg", 800, 600, 0).renameTo(photo));
        FilterActivity filterScreen = Robolectric.buildActivity(FilterActivity.class, filter).setup().get();
        final FilterFragment filters = (FilterFragment) filterScreen.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // mImage is filled asynchronously. waitUntil idles the main looper between checks, for up
        // to ten seconds.
        TestSupport.waitUntil(() -> filters.mImage != null);
        // A side of 600 is the photo's shorter side, 600 of 800 x 600.
        assertEquals(600, filters.mImage.getWidth());
        assertEquals(600, filters.mImage.getHeight());
    }
}
