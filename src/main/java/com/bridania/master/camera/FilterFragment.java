/*
 * Loads a photo Uri in the background, shows it, and lets the user apply a filter or save the
 * shown image. Each task sets mBusy while it runs, which blocks Save. mOriginal keeps the loaded
 * image that every filter starts from, while mImage holds what is on screen and what Save writes.
 * Arguments from newInstance drive the load: the Uri, whether to save right after loading, and,
 * for the preview source, the two widths used to crop. A saved file is reported to the host
 * activity as a FileProvider Uri.
 */
package com.bridania.master.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.filters.Filter;
import com.bridania.master.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Shows the photo with the filter strip below it. A tapped filter is applied to the photo as it
 * was loaded; Save writes the shown image to Pictures/EventPhotos and hands its content Uri to the
 * host. A photo from the live preview ("CameraPreview") is first turned upright and cut to the
 * square the preview showed: regulatorWidth out of screenWidth, centred.
 */
public class FilterFragment extends BaseFragment {
    private static final String TAG = FilterFragment.class.getSimpleName();

    private static final String ARG_SOURCE = "source", ARG_DATA = "data", ARG_AUTO_SAVE = "auto_save",
            ARG_SCREEN_WIDTH = "screen_width", ARG_REGULATOR_WIDTH = "regulator_width";
    /**
     * Only this source value makes decode turn and crop the photo.
     */
    private static final String SOURCE_PREVIEW = "CameraPreview";

    /**
     * True from the start of a load, filter or save task until its onPostExecute; onClick ignores
     * Save meanwhile.
     */
    boolean mBusy;
    Bitmap mImage;
    /**
     * Never filtered itself: picking Mono and then Sepia gives Sepia of the loaded photo, not
     * Sepia of the Mono one.
     */
    private Bitmap mOriginal;
    private ImageView mImageView;
    private Callback mCallback;

    public static Fragment newInstance(String source, Uri data, boolean autoSave) {
        // Widths of -1 make cropPreview skip the preview ratio and keep the full centred square.
        return newInstance(source, data, autoSave, -1, -1);
    }

    public static Fragment newInstance(String source, Uri data, boolean autoSave, int screenWidth, int regulatorWidth) {
        FilterFragment fragment = new FilterFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_SOURCE, source);
        arguments.putParcelable(ARG_DATA, data);
        arguments.putBoolean(ARG_AUTO_SAVE, autoSave);
        arguments.putInt(ARG_SCREEN_WIDTH, screenWidth);
        arguments.putInt(ARG_REGULATOR_WIDTH, regulatorWidth);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = (ImageView) view.findViewById(R.id.filter_image);
        new FilterListBinder(this).bind((RecyclerView) view.findViewById(R.id.filter_list), Filter.getFilters());
        registerForClickListener(R.id.filter_save);
        loadImage();
    }

    @Override
    public void onClick(View v) {
        // Save is ignored while any task runs or before an image is shown; other clicks go to the
        // base class.
        if (v.getId() == R.id.filter_save && !mBusy && mImage != null) {
            saveImage();
        } else {
            super.onClick(v);
        }
    }

    void applyFilter(final Filter filter) {
        mBusy = true;
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs off the main thread; Filter.apply returns a new bitmap and leaves mOriginal
                // untouched.
                return filter.apply(mOriginal);
            }

            @Override
            protected void onPostExecute(Bitmap filtered) {
                mBusy = false;
                showImage(filtered);
            }
        }.execute();
    }

    private void showImage(Bitmap image) {
        mImage = image;
        mImageView.setImageBitmap(image);
    }

    private void loadImage() {
        mBusy = true;
        // The context and arguments are read here on the main thread, while the fragment is
        // attached, and only these are used in the background.
        final Context context = getActivity().getApplicationContext();
        final Bundle arguments = getArguments();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return decode(context, arguments);
            }

            @Override
            protected void onPostExecute(Bitmap image) {
                mBusy = false;
                // mBusy is cleared first; if the fragment left its activity meanwhile, the result
                // is dropped.
                if (!isAdded()) {
                    return;
                }
                if (image == null) {
                    Toast.makeText(getActivity(), R.string.filter_load_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                mOriginal = image;
                showImage(image);
                // Auto-save writes the unfiltered image as soon as it is shown.
                if (arguments.getBoolean(ARG_AUTO_SAVE)) {
                    saveImage();
                }
            }
        }.execute();
    }

    private void saveImage() {
        mBusy = true;
        // Captured now, so a filter picked during the save does not change what is written.
        final Bitmap image = mImage;
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                try {
                    return writeJpeg(image);
                } catch (IOException e) {
                    Log.e(TAG, "Cannot save the photo", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                mBusy = false;
                if (!isAdded()) {
                    return;
                }
                if (file == null) {
                    Toast.makeText(getActivity(), R.string.filter_save_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                Context context = getActivity().getApplicationContext();
                // FileProvider needs a provider declared in the manifest with this authority and a
                // path that covers the Pictures folder, or getUriForFile throws.
                mCallback.onImageSaved(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
            }
        }.execute();
    }

    private static File writeJpeg(Bitmap image) throws IOException {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EventPhotos");
        // The folder is made on the first save; a failed mkdirs becomes an IOException, so the
        // caller shows the save-failed toast.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        // The millisecond clock keeps the names of saves made at different moments apart.
        File file = new File(folder, "FEST_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            // Quality is 95 of 100; compress returning false is turned into an IOException.
            if (!image.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                throw new IOException("Cannot encode " + file);
            }
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * The photo down-sampled to about the screen width, or null when it cannot be read.
     */
    private static Bitmap decode(Context context, Bundle arguments) {
        Uri uri = arguments.getParcelable(ARG_DATA);
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size into outWidth and outHeight, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int target = context.getResources().getDisplayMetrics().widthPixels;
            options.inSampleSize = 1;
            // Doubles the sample size while halving once more would still leave the short side at
            // or above the screen width. For a 4000x3000 photo on a 1080-pixel screen, 3000/2 =
            // 1500 >= 1080 gives 2, then 3000/4 = 750 stops the loop, so the photo decodes at
            // 2000x1500.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= target) {
                options.inSampleSize *= 2;
            }
            // The first stream was used up by the size pass, so the pixels are read from a new
            // one.
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap image = BitmapFactory.decodeStream(in, null, options);
            // A null image, from a file BitmapFactory cannot read, is returned as is. Turning
            // comes before cropping so that the crop centres on the upright image.
            if (image != null && SOURCE_PREVIEW.equals(arguments.getString(ARG_SOURCE))) {
                image = cropPreview(upright(image, uri), arguments.getInt(ARG_SCREEN_WIDTH), arguments.getInt(ARG_REGULATOR_WIDTH));
            }
            return image;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot read " + uri, e);
            return null;
        } finally {
            Utils.close(in);
        }
    }

    /**
     * The image turned as the EXIF orientation of its file says.
     */
    private static Bitmap upright(Bitmap image, Uri uri) throws IOException {
        // ExifInterface is given a file path here, so only file: Uris are read; content Uris come
        // back unturned.
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return image;
        }
        int degrees;
        switch (new ExifInterface(uri.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            // Normal, unknown and mirrored orientations leave the image as it is.
            default:
                return image;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 degrees the new bitmap has its width and height swapped; true smooths the
        // turned pixels.
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
    }

    /**
     * The centred square that is regulatorWidth of the preview's screenWidth.
     */
    private static Bitmap cropPreview(Bitmap image, int screenWidth, int regulatorWidth) {
        int width = image.getWidth();
        int height = image.getHeight();
        int side = Math.min(width, height);
        if (screenWidth > 0 && regulatorWidth > 0) {
            // For example, a 1080x1920 image with both widths 1080 keeps a side of 1080, cut from
            // x 0 and y (1920 - 1080) / 2 = 420; with regulatorWidth 900 the side is 1080 * 900 /
            // 1080 = 900.
            side = Math.min(side, width * regulatorWidth / screenWidth);
        }
        return Bitmap.createBitmap(image, (width - side) / 2, (height - side) / 2, side, side);
    }

    /**
     * Implemented by the host activity: told the content Uri of the saved image.
     */
    public interface Callback {
        void onImageSaved(Uri uri);
    }

    /**
     * Binds the filter strip; its click listener reaches the fragment through outer.
     */
    static final class FilterListBinder {
        final FilterFragment outer;

        FilterListBinder(FilterFragment outer) {
            this.outer = outer;
        }

        void bind(RecyclerView list, List<Filter> filters) {
            // Lays the tiles out in one horizontal row.
            list.setLayoutManager(new LinearLayoutManager(outer.getActivity(), LinearLayoutManager.HORIZONTAL, false));
            list.setAdapter(new FilterAdapter(filters, new FilterItemClickListener(this, filters)));
        }
    }
}
