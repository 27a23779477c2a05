/*
 * Robolectric tests of the filter screen opened with a 40 x 40 cropped red-left, blue-right photo.
 * Picking the second filter greys the image, and saving moves to the share page. The share dialog
 * then builds email, social, festival-email and Instagram intents carrying the saved URI. Other
 * tests cover a save that cannot create its folder, the done button returning the saved photo, and
 * a screen rebuilt from saved state. The activity field holds the screen built by the last
 * openFilterScreen call, and the helpers read it.
 */
package com.bridania.master.camera;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.TestSupport;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterActivityTest {

    /**
     * This is set by openFilterScreen. currentPage, pickMonoAndSave and sharedWith all read it, so
     * each test must open the screen first.
     */
    private FilterActivity activity;

    @Before
    public void setUp() throws Exception {
        // This runs before each test, emptying shared storage and granting permissions, so a file
        // made by one test never reaches the next.
        Photos.grantCameraAndStorage();
    }

    /**
     * The filter screen as the camera screen opens it, with a cropped photo loaded.
     */
    private FilterFragment openFilterScreen() throws Exception {
        // The defaults are: not opened from outside and not rebuilt.
        return openFilterScreen(false, false);
    }

    private FilterFragment openFilterScreen(boolean openedFromOutside, boolean recreated) throws Exception {
        Uri cropped = Uri.fromFile(Photos.redLeftBlueRight("cropped.jpg", 40, 40, 0));
        // The two fixed flags are false and true. Only openedFromOutside changes between tests.
        Intent intent = FilterActivity.createIntentFromCroppedImage(RuntimeEnvironment.getApplication(), cropped, false, true, openedFromOutside);
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, intent).setup();
        // A rebuild saves the first screen's state and builds a second screen from the same intent
        // and that state. From then on the tests use the second screen.
        if (recreated) {
            Bundle state = new Bundle();
            controller.saveInstanceState(state);
            controller = Robolectric.buildActivity(FilterActivity.class, intent).setup(state);
        }
        activity = controller.get();
        final FilterFragment filters = (FilterFragment) currentPage();
        // The page is used only once its image has loaded and its busy flag is clear, with the
        // main looper idled while waiting.
        TestSupport.waitUntil(() -> filters.mImage != null && !filters.mBusy);
        return filters;
    }

    private Fragment currentPage() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private Uri pickMonoAndSave(final FilterFragment filters) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.filter_list);
        // Rows may not be bound at first, so the helper waits for position 1. Its filter must grey
        // pixel (5, 20), which lies in the red left half.
        TestSupport.waitUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestSupport.waitUntil(() -> !filters.mBusy);
        ImageView shown = (ImageView) activity.findViewById(R.id.filter_image);
        assertTrue(isGrey(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 20)));
        activity.findViewById(R.id.filter_save).performClick();
        // Saving is done once the content frame shows PhotoShareFragment. The saved URI is then
        // read from the activity's mImageUri.
        TestSupport.waitUntil(() -> currentPage() instanceof PhotoShareFragment);
        return activity.mImageUri;
    }

    private static boolean isGrey(int color) {
        // Grey means green and blue are each within 10 of red. For example, (120, 125, 118)
        // passes, while pure red (255, 0, 0) fails.
        return Math.abs(Color.red(color) - Color.blue(color)) < 10 && Math.abs(Color.red(color) - Color.green(color)) < 10;
    }

    @Test
    public void pickedFilterIsShownSavedAndOnTheSharePage() throws Exception {
        FilterFragment filters = openFilterScreen();
        // Pixel (5, 20) lies in the left half, so before any filter it must be red.
        assertTrue(Photos.isRed(filters.mImage.getPixel(5, 20)));

        Uri saved = pickMonoAndSave(filters);

        // The saved image is handed out through the app's content provider, not as a file URI.
        assertEquals("com.bridania.master.provider", saved.getAuthority());
        Bitmap file = Photos.decode(saved);
        // Pixels (5, 20) and (35, 20) sample the former red and blue halves, so both must be grey
        // in the saved file.
        assertTrue(isGrey(file.getPixel(5, 20)) && isGrey(file.getPixel(35, 20)));
        ImageView shown = (ImageView) activity.findViewById(R.id.image);
        Bitmap onSharePage = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertTrue(isGrey(onSharePage.getPixel(5, 20)));
        assertEquals(activity.getString(R.string.camera_share_photo), activity.getTitle().toString());
    }

    @Test
    public void failedSaveStaysOnTheFilterScreen() throws Exception {
        FilterFragment filters = openFilterScreen();
        // A plain file is created where the save folder would go, so the folder cannot be made and
        // the save must fail.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EventPhotos");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());

        activity.findViewById(R.id.filter_save).performClick();
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(activity.getString(R.string.filter_save_failed), ShadowToast.getTextOfLatestToast());
        // After the failure toast, the filter page must still show and no longer be busy.
        assertTrue(currentPage() instanceof FilterFragment);
        assertFalse(filters.mBusy);
    }

    /**
     * This opens the share dialog, presses the given button and returns the next activity the
     * screen started.
     */
    private Intent sharedWith(int button) {
        activity.findViewById(R.id.filter_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharePageSendsThePhotoByEmailSocialAndInstagram() throws Exception {
        // The stored hash name is expected back as share text with a leading '#'.
        PreferencesFactory.getActiveSocialPreferences().putTwitterHashName("bridaniafest");
        Uri saved = pickMonoAndSave(openFilterScreen());

        // The email and social shares come wrapped in a chooser, so the real intent is read from
        // EXTRA_INTENT.
        Intent email = sharedWith(R.id.camera_share_btn_email).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals(saved, email.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent social = sharedWith(R.id.camera_share_btn_socialize).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("#bridaniafest", social.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(saved, social.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent store = sharedWith(R.id.camera_share_btn_instagram);
        // Without Instagram installed, the button opens the store listing instead of sharing.
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), store.getData());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing the package on the shadow package manager switches the same button to a
        // chooser-wrapped share aimed at that package.
        shadowOf(activity.getPackageManager()).installPackage(instagram);
        Intent toInstagram = sharedWith(R.id.camera_share_btn_instagram).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.instagram.android", toInstagram.getPackage());
        assertEquals("#bridaniafest", toInstagram.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(saved, toInstagram.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void festEmailDialogSendsThePhotoToTheFestival() throws Exception {
        Uri saved = pickMonoAndSave(openFilterScreen());

        activity.findViewById(R.id.filter_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_share_btn_fest_email).performClick();
        // The festival email button opens a second dialog, whose OK button starts the email.
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_fest_email_dialog_ok_btn).performClick();

        Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The single recipient is the app's festival address resource.
        assertArrayEquals(new String[]{activity.getString(R.string.AP_FEST_EMAIL)}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(saved, email.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void doneReturnsTheSavedPhotoAndGoesBackToTheCamera() throws Exception {
        Uri saved = pickMonoAndSave(openFilterScreen());

        // After a save, filter_cancel acts as done: the screen finishes with the saved URI and
        // starts the camera screen again.
        activity.findViewById(R.id.filter_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(saved, shadowOf(activity).getResultIntent().getData());
        assertEquals(CameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recreatedScreenStillSharesAndLeavesAnOutsideCallerAlone() throws Exception {
        // The screen is opened from outside and rebuilt, and the save must still work on the
        // rebuilt screen.
        pickMonoAndSave(openFilterScreen(true, true));

        activity.findViewById(R.id.filter_cancel).performClick();

        assertTrue(activity.isFinishing());
        // For an outside caller, finishing must start no camera screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
