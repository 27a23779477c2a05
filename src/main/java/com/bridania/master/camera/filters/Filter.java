package com.bridania.master.camera.filters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bridania.master.R;

import java.util.Arrays;
import java.util.List;

/**
 * A photo filter: a colour matrix applied to every pixel of the image.
 */
public class Filter {
    private final int nameId;
    private final ColorMatrix matrix;

    private Filter(int nameId, ColorMatrix matrix) {
        this.nameId = nameId;
        this.matrix = matrix;
    }

    /**
     * The filters in the order the filter screen lists them; the first leaves the image as it is.
     */
    public static List<Filter> getFilters() {
        ColorMatrix mono = new ColorMatrix();
        mono.setSaturation(0);

        ColorMatrix sepia = new ColorMatrix();
        sepia.setSaturation(0);
        ColorMatrix brown = new ColorMatrix();
        brown.setScale(1f, 0.85f, 0.65f, 1f);
        sepia.postConcat(brown);

        ColorMatrix vivid = new ColorMatrix();
        vivid.setSaturation(1.8f);

        return Arrays.asList(new Filter(R.string.filter_original, new ColorMatrix()),
                new Filter(R.string.filter_mono, mono),
                new Filter(R.string.filter_sepia, sepia),
                new Filter(R.string.filter_vivid, vivid));
    }

    public int getNameId() {
        return nameId;
    }

    /**
     * A filtered copy of source; source is left as it is.
     */
    public Bitmap apply(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }
}
