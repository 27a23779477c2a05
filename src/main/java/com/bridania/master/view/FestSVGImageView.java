/*
 * Loads an SVG from the app's assets, named by the FestView svg attribute or passed to
 * setImageAsset, and renders it to a Picture on a background thread. Back on the main thread, it
 * draws that Picture into a bitmap and shows it through the inherited tinting setImageDrawable and
 * applyAttrs. Before showing it, the view is switched to a software layer when View.setLayerType
 * can be found by reflection. The class declares its own copies of the tint fields and reads the
 * same attributes into them. The inherited tint methods work on FestImageView's fields, which the
 * parent constructor fills from those same attributes.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FestSVGImageView extends FestImageView {
	/**
	 * Static, so every instance shares it; each constructor looks it up again and stores the same
	 * Method, or leaves it as it was when the lookup fails.
	 */
	private static Method layerTypeMethod;

    public static final int NO_VAL = -1;

    private int tintColor, selectedColor;
    private String tintColorString = null;
    private String selectedColorString = null;
    private Drawable image;
    private Drawable selectedImage;
    private boolean isSelector = false;
    private boolean applyColorToImage = false;
    private boolean applyColorToBackground = false;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;

    public FestSVGImageView(Context context) {
        super(context);
	    try {
		    layerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
	    } catch (NoSuchMethodException e) {
		    // setLayerType not available; the layer type is left unchanged.
	    }
    }

    public FestSVGImageView(Context context, AttributeSet attrs) {
        // Passing 0 routes through the parent's three-argument constructor, which already reads
        // the attributes and applies the tints before the code below runs.
        super(context, attrs, 0);
	    try {
		    layerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
	    } catch (NoSuchMethodException e) {
		    // setLayerType not available; the layer type is left unchanged.
	    }

        if (isInEditMode()) {
            return;
        }

        applyStyledAttributes(context, attrs);
    }

    public FestSVGImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
	    try {
		    layerTypeMethod = View.class.getMethod("setLayerType", int.class, Paint.class);
	    } catch (NoSuchMethodException e) {
		    // setLayerType not available; the layer type is left unchanged.
	    }

        if (isInEditMode()) {
            return;
        }

        applyStyledAttributes(context, attrs);
    }

    private void applyStyledAttributes(Context context, AttributeSet attrs) {
        // Same attribute handling as the parent's minus the title, with the svg asset read after
        // the loop.
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FestView);

        int n = array.getIndexCount();
        for (int i = 0; i < n; ++i) {
            int attr = array.getIndex(i);

            if (attr == R.styleable.FestView_tintColor) {
                this.tintColor = array.getColor(R.styleable.FestView_tintColor, PreferencesFactory.getActiveAppPreferences().getAccentColor());
            }
            else if (attr == R.styleable.FestView_selectedColor) {
                this.selectedColor = array.getColor(R.styleable.FestView_selectedColor, getResources().getColor(R.color.main_selected_color));
            }
            else if (attr == R.styleable.FestView_image) {
                this.image = array.getDrawable(R.styleable.FestView_image);
            }
            else if (attr == R.styleable.FestView_selectedImage) {
                this.selectedImage = array.getDrawable(R.styleable.FestView_selectedImage);
            }
            else if (attr == R.styleable.FestView_applyColorToBackground) {
                this.applyColorToBackground = array.getBoolean(R.styleable.FestView_applyColorToBackground, false);
            }
            else if (attr == R.styleable.FestView_applyColorToImage) {
                this.applyColorToImage = array.getBoolean(R.styleable.FestView_applyColorToImage, false);
            }
            else if (attr == R.styleable.FestView_isSelector) {
                this.isSelector = array.getBoolean(R.styleable.FestView_isSelector, false);
            }
            else if (attr == R.styleable.FestView_festTintMode) {
                String mode = array.getString(R.styleable.FestView_festTintMode);
                if (mode.contains(context.getResources().getString(R.string.mode_multiply))) {
                    this.tintMode = PorterDuff.Mode.MULTIPLY;
                }
                else {
                    this.tintMode = PorterDuff.Mode.SRC_ATOP;
                }
            }
        }

        // getString returns null when no svg attribute is set, so no load starts; the finally
        // recycles the array even if starting the load throws.
        try {
            String assetName = array.getString(R.styleable.FestView_svg);
            if (assetName != null) {
                setImageAsset(assetName);
            }
        } finally {
            array.recycle();
        }
    }

    /**
     * Inner class, so it reaches the outer view's context, resources and setters, and it keeps the
     * view referenced until the task ends.
     */
    private final class SvgLoadTask extends AsyncTask<String, Void, Picture> {

        @Override
        protected final Picture doInBackground(String... loadTaskArguments) {
            return renderSvg(loadTaskArguments);
        }

        private Picture renderSvg(String... loadTaskArguments) {
            // Each failure is logged by kind and gives null; FileNotFoundException has to be
            // caught before its superclass IOException, otherwise the later catch would not
            // compile.
            try {
                SVG svgData = SVG.getFromAsset(getContext().getAssets(), loadTaskArguments[0]);
                return svgData.renderToPicture();
            } catch (SVGParseException e) {
                Log.e("SVGImageView", "Error loading file " + loadTaskArguments[0] + ": " + e.getMessage());
            } catch (FileNotFoundException e) {
                Log.e("SVGImageView", "File not found: " + loadTaskArguments[0]);
            } catch (IOException e) {
                Log.e("SVGImageView", "Unable to load asset file: " + loadTaskArguments[0], e);
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Picture picture) {
            // A null picture leaves the view exactly as it was.
            if (picture != null) {
	            // Null when setLayerType was not found, in which case the layer type stays
	            // unchanged.
	            if (layerTypeMethod != null) {
		            try {
		            	Field layerTypeSoftwareField = View.class.getField("LAYER_TYPE_SOFTWARE");
			            // LAYER_TYPE_SOFTWARE is a static field, so getInt ignores the object
			            // passed in; the new View serves only as that argument.
			            int LAYER_TYPE_SOFTWARE = layerTypeSoftwareField.getInt(new View(getContext()));
			            layerTypeMethod.invoke(FestSVGImageView.this, LAYER_TYPE_SOFTWARE, null);
		            } catch (Exception e) {
			            // software layer could not be set; the layer type is left unchanged.
		            }
	            }

                PictureDrawable finalImage = new PictureDrawable(picture);
                // The bitmap takes the picture's intrinsic size, so a 24 by 24 SVG gives a 24 by
                // 24 ARGB_8888 bitmap of 24 × 24 × 4 = 2304 bytes; a zero width or height makes
                // createBitmap throw.
                Bitmap bitmap = Bitmap.createBitmap(finalImage.getIntrinsicWidth(), finalImage.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawPicture(finalImage.getPicture());
                BitmapDrawable finalBackgroundDrawable = new BitmapDrawable(getResources(), bitmap);
                // Goes through FestImageView's override, which already runs the image tint;
                // applyAttrs then runs the background and image tint steps again.
                setImageDrawable(finalBackgroundDrawable);

                applyAttrs();
            }
        }
    }

    /**
     * Creates a new task on each call, since an AsyncTask instance can run only once; several
     * calls start several loads, and each successful one replaces the image.
     */
    public void setImageAsset(String assetName) {
        SvgLoadTask task = new SvgLoadTask();
        task.execute(assetName);
    }

}
