/*
 * Puts a placeholder into an image view at once. It then downloads and decodes the image on the
 * shared thread pool, optionally rounds its corners, and sets it on the view back on the main
 * thread. The view's tag holds the last URL requested for it, so a late result for an older URL is
 * dropped. A missing URL, or a failed download or decode, leaves the placeholder in place.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Loads an image from a URL into a view off the main thread, showing a placeholder until then
 * (and for good when there is no image).
 */
public class ImageLoader {

    public static void loadImageWithPlaceholder(Context context, String url, ImageView view, int placeholderResId) {
        // The context is not used; a corner radius of 0 means no rounding.
        load(url, view, placeholderResId, 0);
    }

    /**
     * As loadImageWithPlaceholder, with the corners rounded by cornerRadius pixels.
     */
    public static void loadRoundedFitImageWithPlaceholder(Context context, String url, ImageView view, int placeholderResId, int cornerRadius) {
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        load(url, view, placeholderResId, cornerRadius);
    }

    private static void load(final String url, final ImageView view, int placeholderResId, final int cornerRadius) {
        view.setImageResource(placeholderResId);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Set before the task starts, so the check in onPostExecute compares against the newest
        // request for this view.
        view.setTag(url);
        Utils.executeSafely(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                InputStream in = null;
                try {
                    in = Utils.downloadHttps(url);
                    // An HTTP error status from downloadHttps, or any other exception, ends in
                    // null, which onPostExecute ignores.
                    Bitmap bitmap = Utils.decodeStream(in);
                    return bitmap == null || cornerRadius == 0 ? bitmap : round(bitmap, cornerRadius);
                } catch (Exception e) {
                    return null;
                } finally {
                    // in is still null when downloadHttps threw; closeStream skips null.
                    Utils.closeStream(in);
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A view reused for another URL meanwhile keeps its new image.
                if (bitmap != null && url.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        });
    }

    private static Bitmap round(Bitmap source, int radius) {
        // Draws the source through a clamped bitmap shader into a new ARGB_8888 bitmap of the same
        // size. Pixels outside the rounded rectangle stay transparent; with a radius of 12, each
        // corner becomes a 12-pixel arc.
        Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return out;
    }
}
