/*
 * Robolectric tests of the camera screen's routes from a photo source to a square, upright image:
 * the camera app, the gallery, and images sent to or viewed from other apps. Each route goes from
 * the camera screen to the crop screen (CropImageActivity, run by Photos.crop), then on to
 * FilterActivity or back to the caller as a result. The tests answer every started activity by
 * hand through the shadow activity. The photos are red-left, blue-right JPEGs, some tagged to turn
 * 90 degrees, so an upright square has red at its top right and blue at its bottom left.
 */
package com.bridania.master.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;

import com.bridania.master.MainMenuActivity;
import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real pixels when drawing, encoding and decoding bitmaps, and the
 * colour checks in Photos need them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraActivityTest {

    @Before
    public void setUp() throws Exception {
        // This runs before each test, so the shared storage folder holds no photos or copies left
        // by an earlier test.
        Photos.grantCameraAndStorage();
    }

    /**
     * The builder runs create, start and resume. Anything the screen starts on launch stays queued
     * on its shadow for the test to read.
     */
    private static CameraActivity start(Intent intent) {
        return Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
    }

    /**
     * Answers the gallery pick the camera screen asked for with a photo held in portrait.
     */
    private static void pickFromGallery(CameraActivity camera) throws Exception {
        // Clicking choose-photo must start a pick for a result. The next request for a result is
        // read and checked to be ACTION_PICK.
        camera.findViewById(R.id.camera_choose_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri galleryUri = galleryPhoto(camera);
        // The pick is answered with a content URI whose stream the shadow content resolver serves
        // from a JPEG tagged to turn 90 degrees.
        shadowOf(camera).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(galleryUri));
    }

    /**
     * The photo is registered under a fixed media-style URI, so opening that URI through the app's
     * content resolver yields the JPEG's bytes.
     */
    private static Uri galleryPhoto(Activity activity) throws Exception {
        final File photo = Photos.redLeftBlueRight("gallery.jpg", 80, 40, ExifInterface.ORIENTATION_ROTATE_90);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The supplier opens a fresh stream each time the URI is opened, so the screen can read
        // the image more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(photo);
            } catch (Exception e) {
                // A supplier cannot throw a checked exception, so FileNotFoundException is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
        return uri;
    }

    /**
     * The crop screen the camera screen opened, cropped and answered.
     */
    private static Intent cropAndAnswer(CameraActivity camera) {
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        // Checking the request code ensures the request being answered is the crop screen's and
        // not some other started activity.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        // Photos.crop runs the real crop screen on this request and returns the result intent that
        // screen set.
        Intent result = Photos.crop(request.intent);
        // Handing the crop result back triggers the camera screen's next step: opening the filter
        // screen or finishing with a result.
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_OK, result);
        return result;
    }

    private static Uri filterScreenImage(CameraActivity camera) {
        // The filter screen's intent is read from the plain starts, the camera screen must have
        // finished itself, and the image travels in EXTRA_DATA.
        Intent filter = shadowOf(camera).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertTrue(camera.isFinishing());
        return filter.getParcelableExtra(FilterActivity.EXTRA_DATA);
    }

    @Test
    public void menuCameraTakesAPhotoTurnedUprightAndCroppedSquare() throws Exception {
        TestSupport.useStubServer();
        // The main menu is set up against the stub server set just above.
        MainMenuActivity main = Robolectric.setupActivity(MainMenuActivity.class);
        NavigationView menu = (NavigationView) main.findViewById(R.id.nav_view);
        // Selecting the camera item makes the main menu start the camera screen, and that started
        // intent is what builds it here.
        main.onNavigationItemSelected(menu.getMenu().findItem(R.id.main_menu_camera));
        CameraActivity camera = start(shadowOf(main).getNextStartedActivity());

        camera.findViewById(R.id.camera_take_photo).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera app writes its photo, held in portrait, where it was asked to.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = Photos.redLeftBlueRight("camera.jpg", 80, 40, ExifInterface.ORIENTATION_ROTATE_90);
        // The photo is written to the URI the capture request named, as a camera app would. The
        // result below carries no data, so that URI is the only place the photo can be found.
        try (OutputStream out = camera.getContentResolver().openOutputStream(output)) {
            out.write(Files.readAllBytes(photo.toPath()));
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        cropAndAnswer(camera);

        // The tagged 90-degree turn has to be applied before the square crop for red to end up on
        // top.
        Photos.assertUprightSquare(filterScreenImage(camera));
    }

    @Test
    public void galleryPhotoIsTurnedUprightAndCroppedSquare() throws Exception {
        // pickFromGallery expects the pick to be the first request for a result, so starting from
        // createCameraIntent must queue no request of its own.
        CameraActivity camera = start(CameraActivity.createCameraIntent(RuntimeEnvironment.getApplication()));
        pickFromGallery(camera);
        cropAndAnswer(camera);

        Photos.assertUprightSquare(filterScreenImage(camera));
    }

    @Test
    public void imageSharedFromAnotherAppIsCroppedForTheFilterScreen() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(send, 0);
        // The manifest must list CameraActivity first among the handlers of a JPEG send, so a
        // share from another app reaches this screen.
        assertEquals(CameraActivity.class.getName(), handlers.get(0).activityInfo.name);

        Uri shared = Uri.fromFile(Photos.redLeftBlueRight("shared.jpg", 80, 40, ExifInterface.ORIENTATION_ROTATE_90));
        // With the image in EXTRA_STREAM, the screen must go straight to the crop request, which
        // cropAndAnswer checks, with no button pressed.
        CameraActivity camera = start(send.putExtra(Intent.EXTRA_STREAM, shared));
        cropAndAnswer(camera);

        Intent filter = shadowOf(camera).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The filter screen is told it was opened from outside, which decides where it goes when
        // done.
        assertTrue(filter.getBooleanExtra(FilterActivity.EXTRA_OPENED_FROM_OUTSIDE, false));
        Photos.assertUprightSquare((Uri) filter.getParcelableExtra(FilterActivity.EXTRA_DATA));
    }

    @Test
    public void captureForACallerReturnsTheCroppedImage() throws Exception {
        // Both caller-facing intents run the same gallery-then-crop path, each on a freshly built
        // screen.
        for (Intent intent : new Intent[]{CameraActivity.createCaptureAndFilterIntent(RuntimeEnvironment.getApplication()),
                CameraActivity.createPhotoBingoIntent(RuntimeEnvironment.getApplication())}) {
            CameraActivity camera = start(intent);
            pickFromGallery(camera);
            Intent cropped = cropAndAnswer(camera);

            // Instead of opening the filter screen, the camera screen finishes with RESULT_OK and
            // the crop's own output URI as its data.
            assertTrue(camera.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
            Uri image = shadowOf(camera).getResultIntent().getData();
            assertEquals(CropImage.getActivityResult(cropped).getUri(), image);
            Photos.assertUprightSquare(image);
            // The next plain start recorded names CropImageActivity, so no FilterActivity start
            // comes first.
            assertEquals(CropImageActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void cancelledCropDropsThePhotoAndClosesAnOutsideOpen() throws Exception {
        // Orientation 0 means no turn is expected, only the crop.
        Uri shared = Uri.fromFile(Photos.redLeftBlueRight("shared.jpg", 80, 40, 0));
        CameraActivity camera = start(new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "image/jpeg"));
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        // The crop source is read back from the cropper's source extra: a copy of the viewed image
        // that must already exist on disk.
        File copy = new File(((Uri) request.intent.getParcelableExtra("CROP_IMAGE_EXTRA_SOURCE")).getPath());
        assertTrue(copy.exists());

        // Backing out of the real crop screen confirms that it reports RESULT_CANCELED. That
        // result is then handed to the camera screen.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        crop.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        // A cancelled crop must delete the copy. Because the image came from outside, the camera
        // screen must also close.
        assertFalse(copy.exists());
        assertTrue(camera.isFinishing());
        assertEquals(CropImageActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rotationDuringTheCropOfASharedImageKeepsTheOneCrop() throws Exception {
        Uri shared = Uri.fromFile(Photos.redLeftBlueRight("shared.jpg", 80, 40, 0));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(shared, "image/jpeg");
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, view).setup();
        ShadowActivity.IntentForResult request = shadowOf(controller.get()).getNextStartedActivityForResult();

        Bundle state = new Bundle();
        // Saving state and building a second screen from it with the same intent mimics a rebuild
        // on rotation.
        controller.saveInstanceState(state);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, view).setup(state).get();
        // The rebuilt screen must not ask for a second crop. The cancel is then handed to it with
        // the first screen's request, as the crop answer would arrive after a rebuild.
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
        shadowOf(camera).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertTrue(camera.isFinishing());
    }

    @Test
    public void imageThatCannotBeSavedLeavesTheCameraScreenOpen() throws Exception {
        // With external storage unmounted, neither the shared image nor a later gallery pick may
        // lead to a crop request, and the screen must stay open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Uri shared = Uri.fromFile(Photos.redLeftBlueRight("shared.jpg", 80, 40, 0));
        CameraActivity camera = start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared));
        assertNull(shadowOf(camera).getNextStartedActivityForResult());

        // The gallery path is tried on the same screen after the share has failed.
        pickFromGallery(camera);
        assertNull(shadowOf(camera).getNextStartedActivityForResult());
        assertFalse(camera.isFinishing());
    }
}
