/*
 * Gets a photo from the camera app, from the gallery or from an image shared into the activity,
 * and routes it through one pipeline. A JPEG lands in Pictures/EventPhotos, its EXIF orientation
 * is fixed, and then the crop library's screen opens. The crop result is returned to the caller
 * when the activity was started for a result, and otherwise passed to FilterActivity. imageFile
 * links these steps across activity results; it is saved with openedFromOutside in the instance
 * state so a recreated activity can finish the flow. Camera and storage permissions are requested
 * on creation, and denying either closes the screen.
 */
package com.bridania.master.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.PermissionsManager;
import com.bridania.master.util.Utils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CameraActivity extends BaseActivity {
    /**
     * Boolean extra; when true, the crop result is returned with setResult instead of opening
     * FilterActivity.
     */
    public static final String EXTRA_START_CAMERA_FOR_RESULT = "start_for_result";

    private static final String logTag = "CameraActivity";

    private final static int CAMERA_PERMISSION_REQUEST_CODE = 124;
    private final static int CAMERA_REQUEST_CODE = 100;
    private final static int PICK_IMAGE_REQUEST_CODE = 3;
    private final static int CROP_REQUEST_CODE = CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE;

    /**
     * The file currently being captured, saved or cropped; set by startCamera, by
     * saveScaledImage's result and by instance-state restore.
     */
    private File imageFile;
    /**
     * True when the image came in from another app's intent. A cancelled capture or crop then
     * closes this activity, and the flag is passed on to FilterActivity.
     */
    private boolean openedFromOutside = false;
    private boolean startForResult;

    /**
     * Static and reset in each onCreate. Both bounds come from the screen width, so decoding
     * targets a square as wide as the display.
     */
    private static int targetWidth;
    private static int targetHeight;


    public static Intent createCameraIntent(Context context) {
        return new Intent(context, CameraActivity.class);
    }

    public static Intent createCaptureAndFilterIntent(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(CameraActivity.EXTRA_START_CAMERA_FOR_RESULT, true);

        return intent;
    }

    public static Intent createPhotoBingoIntent(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra(CameraActivity.EXTRA_START_CAMERA_FOR_RESULT, true);
        intent.putExtra("AutoSave", true);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_activity);
        setTitle(R.string.camera_title);

        Intent i = getIntent();
        startForResult = BundleChecker.getExtra(EXTRA_START_CAMERA_FOR_RESULT, false, i.getExtras());

        targetWidth = getResources().getDisplayMetrics().widthPixels;
        targetHeight = getResources().getDisplayMetrics().widthPixels;

        // A shared image is saved and cropped on the first creation only; a recreation restores it.
        if (savedInstanceState == null && i.getType() != null && i.getType().indexOf("image/") != -1) {
            // VIEW carries the image as the data, SEND as EXTRA_STREAM.
            this.imageFile = saveScaledImage(i.getData() != null ? i.getData() : (Uri) i.getParcelableExtra(Intent.EXTRA_STREAM));
            // Marks the flow as external, so a cancelled crop closes the activity instead of
            // leaving it on its own screen.
            openedFromOutside = true;
            if (imageFile != null) {
                startCrop(imageFile);
            }
        }
        else if (savedInstanceState != null && savedInstanceState.getString("image_name") != null) {
            this.imageFile = new File(savedInstanceState.getString("image_name"));
            openedFromOutside = savedInstanceState.getBoolean("opened_from_outside");
        }

        // collectDeniedPermission returns true when a permission is granted; otherwise it adds it
        // to permissionsNeeded and returns false. Both lists therefore grow together, and one
        // request covers whichever of camera and storage is missing.
        List<String> deniedPermissions = new ArrayList<>();
        List<String> permissionsNeeded = new ArrayList<>();
        if (!collectDeniedPermission(permissionsNeeded, Manifest.permission.CAMERA)) {
            deniedPermissions.add("Camera");
        }

        if (!collectDeniedPermission(permissionsNeeded, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            deniedPermissions.add("Write Storage");
        }

        if (permissionsNeeded.size() > 0) {
            if (deniedPermissions.size() > 0) {
                String[] permissionsArray = permissionsNeeded.toArray(new String[permissionsNeeded.size()]);

                ActivityCompat.requestPermissions(this, permissionsArray, CAMERA_PERMISSION_REQUEST_CODE);
            }

        }
    }

    private boolean collectDeniedPermission(List<String> permissionsNeeded, String permission) {
        if (ContextCompat.checkSelfPermission(this,
                permission)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Creates the target path first; with no mounted external storage or no picture folder,
     * nothing happens.
     */
    public void startCamera() {
        File file = createImageFile();
        if (file == null) {
            return;
        }
        this.imageFile = file;
        Uri outputFileUri;

        if (Build.VERSION.SDK_INT < 24) {
            outputFileUri = Uri.fromFile(file);
        } else {
            outputFileUri = FileProvider.getUriForFile(CameraActivity.this, getApplicationContext().getPackageName() + ".provider", file);
        }

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size photo into imageFile, and onActivityResult reads it
        // back from that file.
        camera.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        startActivityForResult(camera, CAMERA_REQUEST_CODE);
    }

    /**
     * Decodes the picked or shared image at reduced size, writes it as a new JPEG at quality 100
     * in the photo folder, and returns that file. A null file from createImageFile or a failed
     * decode ends in an exception caught here, so the result is null.
     */
    private File saveScaledImage(Uri imageUri) {
        try {
            Bitmap image = decodeSampledBitmap(imageUri);

            File saveFile = createImageFile();
            FileOutputStream out = null;

            try {
                out = new FileOutputStream(saveFile.getPath());
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            copyOrientation(imageUri, saveFile);
            return saveFile;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Bitmap.compress writes no EXIF, so the source's orientation is written into the copy for
     * the orientation step and the crop to read.
     */
    private void copyOrientation(Uri source, File copy) {
        // The ExifInterface constructor that takes an InputStream needs API 24, so on older
        // devices the copy keeps no orientation tag.
        if (Build.VERSION.SDK_INT < 24) {
            return;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(source);
            String orientation = new ExifInterface(in).getAttribute(ExifInterface.TAG_ORIENTATION);
            if (orientation != null) {
                ExifInterface exif = new ExifInterface(copy.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exif.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Utils.close(in);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A camera result or a saved gallery pick is straightened and then cropped. A crop result is
     * returned or handed to FilterActivity. A cancelled capture or crop deletes imageFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // A gallery pick returns here only when it cannot be saved. It goes on to the orientation
            // step and the crop below, just like a camera result.
            if (requestCode == PICK_IMAGE_REQUEST_CODE) {
                if (data != null) {
                    if (data.getData() != null) {
                        // Replaces imageFile with the scaled copy, so the orientation step below
                        // works on the copy and never on the gallery original.
                        imageFile = saveScaledImage(data.getData());
                        if (imageFile == null) {
                            return;
                        }
                    }
                }
            }
            else if (requestCode != CAMERA_REQUEST_CODE) {
                if (requestCode == CROP_REQUEST_CODE) {
                    Uri finalImage = CropImage.getActivityResult(data).getUri();

                    // Returns both the working file, as a Serializable extra, and the cropped
                    // image Uri as the intent data.
                    if (startForResult) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(Intent.EXTRA_STREAM, imageFile);

                        returnIntent.setData(finalImage);
                        setResult(RESULT_OK,returnIntent);
                        finish();
                        return;
                    }

                    if (finalImage != null) {
                        Intent intent = FilterActivity.createIntentFromCroppedImage(this, finalImage, getIntent().getBooleanExtra("AutoSave", false), true, openedFromOutside);
                        startActivity(intent);
                        finish();
                    }
                }
                return;
            }

            // Correct Photo
            int orientation = 0;
            // Maps the EXIF orientation to clockwise degrees. Mirrored and transposed values count
            // as 0, so those images are left untouched. For ROTATE_90, the file is decoded,
            // rotated 90 degrees and rewritten in place.
            try {
                ExifInterface exif = new ExifInterface((this.imageFile.getPath()));
                int orientationEXIF = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                switch (orientationEXIF) {
                    case ExifInterface.ORIENTATION_NORMAL:
                        orientation = 0;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        orientation = 270;
                        break;
                    default:
                        orientation = 0;
                        break;
                }

                if (orientation != 0) {
                    // The image is decoded at reduced size, so the rewritten file replaces the
                    // full-size capture. For example, a 4000x3000 photo on a 1080-pixel-wide
                    // screen decodes at 2000x1500 (sample size 2) and is saved rotated as
                    // 1500x2000.
                    Bitmap original = decodeSampledBitmap(Uri.fromFile(this.imageFile));
                    int width = original.getWidth();
                    int height = original.getHeight();

                    Matrix matrix = new Matrix();
                    matrix.preRotate(orientation);
                    Bitmap oImage = Bitmap.createBitmap(original, 0, 0, width,
                            height, matrix, false);

                    FileOutputStream out = null;

                    try {
                        out = new FileOutputStream(this.imageFile.getPath());
                        // Bitmap.compress writes no EXIF, so the rewritten file has no orientation
                        // tag left that could rotate it a second time.
                        oImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            startCrop(imageFile);
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == CROP_REQUEST_CODE || requestCode == CAMERA_REQUEST_CODE) {
                // Removes the unfinished capture or crop source. The activity stays open for
                // another try unless the image came from outside.
                this.imageFile.delete();
                if (this.openedFromOutside) {
                    finish();
                }
            }
        }
    }

    /**
     * Works in two passes: the first reads only the dimensions to choose a power-of-two sample
     * size, and the second decodes with that size in RGB_565, at 2 bytes per pixel instead of 4.
     * The stream is reopened because the first pass consumes it. Returns null on any failure.
     */
    private Bitmap decodeSampledBitmap(Uri uri) {
        Bitmap bitmap;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = this.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options, targetWidth, targetHeight);
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = false;

            in = this.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * Doubles the sample size while both halved dimensions, divided by it, still exceed the
     * target, so sampling never takes either side below the target. For 4000x3000 with a 1080x1080
     * target, 2000/1 and 1500/1 exceed 1080, so the size becomes 2. Then 2000/2 = 1000 does not
     * exceed it, so 2 is returned. An image already within the target gives 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options,
                                             int reqWidth,
                                             int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Returns a path in the public Pictures/EventPhotos folder, named IMG_ plus a timestamp in the
     * camera_timestamp_date_format pattern. The file itself is created later by whatever writes to
     * it. Returns null when external storage is not mounted or the folder cannot be made.
     */
    private File createImageFile() {
        String state = Environment.getExternalStorageState();
        if (!(state.equals(Environment.MEDIA_MOUNTED))) {//storage missing
            return null;
        }

        File image = null;
        File appImageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EventPhotos");

        if ((!appImageDir.exists()) && (!appImageDir.mkdirs())) {
            return null;
        }

        String timeStamp = new SimpleDateFormat(getString(R.string.camera_timestamp_date_format)).format(new Date());
        String imageTitle = "IMG_" + timeStamp + ".jpg";
        image = new File(appImageDir.getPath() + File.separator + imageTitle);

        return image;
    }

    /**
     * Opens the crop library's screen on the file with a fixed aspect ratio and flipping turned
     * off; its result comes back as CROP_REQUEST_CODE.
     */
    private void startCrop(File imageFile) {
        CropImage.activity(Uri.fromFile(imageFile))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setFixAspectRatio(true)
                .setAllowFlipping(false)
                .setBorderCornerOffset(0)
                .setBorderCornerThickness(7)
                .setBorderLineThickness(1)
                .setGuidelinesThickness(1)
                .setCropMenuCropButtonIcon(R.drawable.ic_action_check_box)
                .setActivityMenuIconColor(getResources().getColor(R.color.nav_bar_text_color))
                .start(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the current image path

        if (this.imageFile != null) {
            // The path must survive because this activity can be destroyed while the camera app is
            // in front; onCreate reads it back so the capture result can still be handled.
            savedInstanceState.putString("image_name", imageFile.toString());
        }

        savedInstanceState.putBoolean("opened_from_outside", openedFromOutside);

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case CAMERA_PERMISSION_REQUEST_CODE:
                // Rechecks both permissions through PermissionsManager rather than through the
                // grant array. An empty result array, as when the request is interrupted, also
                // closes the screen.
                if (!(grantResults.length > 0
                        && PermissionsManager.isWriteExternalStoragePermissionGranted(this)
                        && PermissionsManager.isCameraPermissionsGranted(this))) {
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onClickCamera(View v) {
        startCamera();
    }

    /**
     * The picked image comes back as PICK_IMAGE_REQUEST_CODE and is copied before cropping.
     */
    public void onClickPhotos(View v) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    public void onClickPreview(View v) {
        startActivity(new Intent(this, CameraPreviewActivity.class));
    }
}
