package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * Stand-in for the Android Image Cropper library's crop view (not served): shows the image with
 * its crop window, the largest centred rectangle of the aspect ratio (the whole image when the
 * ratio is not fixed), and cuts that window out of the image.
 */
public class CropImageView extends ImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint cornerPaint = new Paint();
    private final Paint guidelinePaint = new Paint();
    private Guidelines guidelines;
    private boolean fixAspectRatio;
    private int aspectRatioX;
    private int aspectRatioY;
    private float cornerOffset;
    private Bitmap bitmap;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        shadePaint.setColor(0xAA000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xAAFFFFFF);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setColor(Color.WHITE);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setColor(0x77FFFFFF);
    }

    /**
     * Takes the settings CropImage.ActivityBuilder put in the crop screen's intent.
     */
    void setOptions(Intent options) {
        guidelines = (Guidelines) options.getSerializableExtra(CropImage.EXTRA_GUIDELINES);
        fixAspectRatio = options.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT_RATIO, false);
        aspectRatioX = options.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_X, 1);
        aspectRatioY = options.getIntExtra(CropImage.EXTRA_ASPECT_RATIO_Y, 1);
        cornerOffset = options.getFloatExtra(CropImage.EXTRA_BORDER_CORNER_OFFSET, 5);
        cornerPaint.setStrokeWidth(options.getFloatExtra(CropImage.EXTRA_BORDER_CORNER_THICKNESS, 2));
        borderPaint.setStrokeWidth(options.getFloatExtra(CropImage.EXTRA_BORDER_LINE_THICKNESS, 3));
        guidelinePaint.setStrokeWidth(options.getFloatExtra(CropImage.EXTRA_GUIDELINES_THICKNESS, 1));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    /**
     * The crop window in the image's pixels.
     */
    Rect getCropRect() {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (fixAspectRatio) {
            // The window is always this centred, largest rectangle of the ratio; in the library
            // the user can drag and resize it, while nothing here moves it. For a 400×300 image at
            // 1:1, 400·1 > 300·1, so width becomes 300 and left is (400−300)/2 = 50, giving the
            // rect 50,0–350,300.
            if (width * aspectRatioY > height * aspectRatioX) {
                width = height * aspectRatioX / aspectRatioY;
            } else {
                height = width * aspectRatioY / aspectRatioX;
            }
        }
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

    public Bitmap getCroppedImage() {
        Rect crop = getCropRect();
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        RectF window = new RectF(getCropRect());
        getImageMatrix().mapRect(window);
        window.offset(getPaddingLeft(), getPaddingTop());

        canvas.drawRect(0, 0, getWidth(), window.top, shadePaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, shadePaint);

        // ON_TOUCH draws no guidelines here, since this view takes no touches, whereas the library
        // shows them while the window is being moved.
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, guidelinePaint);
                canvas.drawLine(window.left, y, window.right, y, guidelinePaint);
            }
        }
        canvas.drawRect(window, borderPaint);

        float length = window.width() / 10;
        RectF corners = new RectF(window);
        corners.inset(-cornerOffset, -cornerOffset);
        for (float x : new float[]{corners.left, corners.right}) {
            for (float y : new float[]{corners.top, corners.bottom}) {
                float dx = x == corners.left ? length : -length;
                float dy = y == corners.top ? length : -length;
                canvas.drawLine(x, y, x + dx, y, cornerPaint);
                canvas.drawLine(x, y, x, y + dy, cornerPaint);
            }
        }
    }
}
