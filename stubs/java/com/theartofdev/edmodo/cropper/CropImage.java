package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Android Image Cropper library's entry point (com.theartofdev.edmodo:
 * android-image-cropper, not served): builds the intent of CropImageActivity and reads its result.
 */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String CROP_IMAGE_EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";
    static final String EXTRA_FIX_ASPECT_RATIO = "FixAspectRatio";
    static final String EXTRA_ASPECT_RATIO_X = "AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "AspectRatioY";
    static final String EXTRA_ALLOW_FLIPPING = "AllowFlipping";
    static final String EXTRA_GUIDELINES = "Guidelines";
    static final String EXTRA_BORDER_CORNER_OFFSET = "BorderCornerOffset";
    static final String EXTRA_BORDER_CORNER_THICKNESS = "BorderCornerThickness";
    static final String EXTRA_BORDER_LINE_THICKNESS = "BorderLineThickness";
    static final String EXTRA_GUIDELINES_THICKNESS = "GuidelinesThickness";
    static final String EXTRA_CROP_BUTTON_ICON = "CropMenuCropButtonIcon";
    static final String EXTRA_MENU_ICON_COLOR = "ActivityMenuIconColor";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result of a finished crop, or null when data holds none.
     */
    public static ActivityResult getActivityResult(Intent data) {
        Uri uri = data == null ? null : (Uri) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT);
        return uri == null ? null : new ActivityResult(uri);
    }

    /**
     * The crop settings; start() opens the crop screen with them. The aspect ratio is 1:1, as in
     * the library when none is set.
     */
    public static final class ActivityBuilder {
        private final Intent options = new Intent();

        private ActivityBuilder(Uri source) {
            options.putExtra(CROP_IMAGE_EXTRA_SOURCE, source);
            options.putExtra(EXTRA_ASPECT_RATIO_X, 1);
            options.putExtra(EXTRA_ASPECT_RATIO_Y, 1);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putExtra(EXTRA_GUIDELINES, guidelines);
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.putExtra(EXTRA_FIX_ASPECT_RATIO, fixAspectRatio);
            return this;
        }

        /**
         * The stand-in has no flip actions, so this is only recorded.
         */
        public ActivityBuilder setAllowFlipping(boolean allowFlipping) {
            options.putExtra(EXTRA_ALLOW_FLIPPING, allowFlipping);
            return this;
        }

        public ActivityBuilder setBorderCornerOffset(float offset) {
            options.putExtra(EXTRA_BORDER_CORNER_OFFSET, offset);
            return this;
        }

        public ActivityBuilder setBorderCornerThickness(float thickness) {
            options.putExtra(EXTRA_BORDER_CORNER_THICKNESS, thickness);
            return this;
        }

        public ActivityBuilder setBorderLineThickness(float thickness) {
            options.putExtra(EXTRA_BORDER_LINE_THICKNESS, thickness);
            return this;
        }

        public ActivityBuilder setGuidelinesThickness(float thickness) {
            options.putExtra(EXTRA_GUIDELINES_THICKNESS, thickness);
            return this;
        }

        public ActivityBuilder setCropMenuCropButtonIcon(int drawableRes) {
            options.putExtra(EXTRA_CROP_BUTTON_ICON, drawableRes);
            return this;
        }

        public ActivityBuilder setActivityMenuIconColor(int color) {
            options.putExtra(EXTRA_MENU_ICON_COLOR, color);
            return this;
        }

        /**
         * Nothing here checks the options; the library validates them when it builds the intent
         * and throws IllegalArgumentException on invalid ones, such as a negative thickness.
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtras(options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * What the crop screen returns: the Uri of the cropped image.
     */
    public static final class ActivityResult {
        /**
         * Only the Uri is kept: unlike the library's result, there is no error, original Uri, crop
         * rectangle or isSuccessful to read.
         */
        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
