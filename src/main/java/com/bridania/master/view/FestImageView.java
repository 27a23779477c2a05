/*
 * Extends ImageView so that tint colours and a tint mode, read from the FestView styleable, are
 * applied to the background and to the image. The constructors that read attributes fill the
 * fields and then call applyAttrs. After that, each overridden background or image setter first
 * lets ImageView store the new drawable and then re-runs the matching tint step, so a new drawable
 * is tinted too. setSelected swaps between the two images read from attributes.
 * LoadImageBitmapTask downloads a bitmap off the main thread and hands it to the view's
 * setImageBitmap.
 */
package com.bridania.master.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.io.InputStream;

public class FestImageView extends ImageView implements FestViewInterface {

	public static final int NO_VAL = -1;

	/**
	 * Both colours stay 0 unless their attribute is present, because applyStyledAttributes only
	 * visits attributes that hold a value; the setters below change them.
	 */
	private int tintColor, selectedColor;
	private String tintColorString = null;
	private String selectedColorString = null;
	/**
	 * Filled from attributes only, and in this class shown solely through setSelected, not when
	 * the view is built.
	 */
	private Drawable image;
	private Drawable selectedImage;
	private boolean isSelector = false;
	private boolean applyColorToImage = false;
	private boolean applyColorToBackground = false;
	private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;

	private String title = null;

	/**
	 * Reads no attributes, so nothing is tinted until the fields are set and applyAttrs runs.
	 */
	public FestImageView(Context context) {
		super(context);
	}

	public FestImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// In the layout editor the view keeps plain ImageView behaviour and no attribute is read.
		if (isInEditMode()) {
			return;
		}

		applyStyledAttributes(context, attrs);
	}

	public FestImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (isInEditMode()) {
			return;
		}

		applyStyledAttributes(context, attrs);
	}
	
	/**
	 * The url travels as the single element of the array that doInBackground reads as params[0].
	 */
	public void loadImageFromUrl(String imageUrl) {
		Utils.executeSafely(new LoadImageBitmapTask(FestImageView.this), new String[]{imageUrl});
	}

	public void loadImageFromUrl(String imageUrl, int defaultResId) {
		Utils.executeSafely(new LoadImageBitmapTask(FestImageView.this, defaultResId), new String[]{imageUrl});
	}

	public void loadImageFromUrl(String imageUrl, int defaultResId, int size) {
		Utils.executeSafely(new LoadImageBitmapTask(FestImageView.this, defaultResId), new String[]{imageUrl});
	}

	/**
	 * Static, so it holds only the view passed in and not an enclosing instance; for a
	 * FestImageView the bitmap passes through the tinting setImageBitmap.
	 */
	public static class LoadImageBitmapTask extends AsyncTask<String, Void, Bitmap> {
	
		private ImageView view;
		private int defaultResId;
		private int backgroundColorRes;
		
		public LoadImageBitmapTask(ImageView view) {
			// -1 means no fallback background when the download gives nothing; black is the
			// background colour set behind a loaded bitmap.
			this(view, -1, R.color.black);
		}

		public LoadImageBitmapTask(ImageView view, int defaultResId) {
			this(view, defaultResId, R.color.black);
		}

		public LoadImageBitmapTask(ImageView view, int defaultResId, int backgroundColorRes) {
			this.view = view;
			this.defaultResId = defaultResId;
			this.backgroundColorRes = backgroundColorRes;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String imageUrl = params[0];
			Bitmap resultBitmap = null;
			
			// A null url, an empty one or a single space yields null without any network call, and
			// onPostExecute then treats it like a failed download.
			if (imageUrl == null || imageUrl.equalsIgnoreCase("") || imageUrl.equalsIgnoreCase(" "))
				return null;

			InputStream in = null;
			
			try {
				in = Utils.downloadHttps(imageUrl);	
				resultBitmap = Utils.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				// Runs on success and on failure, so the stream is handed to Utils even when
				// downloadHttps threw and in is still null.
				Utils.closeStream(in);
			}

			return resultBitmap;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override 
		protected void onPostExecute(Bitmap image) {
			super.onPostExecute(image);
			
			if (image != null) {
				// The background colour is set before the bitmap, so it shows around the image or
				// through its transparent pixels.
				view.setBackgroundColor(view.getContext().getResources().getColor(backgroundColorRes));
				view.setImageBitmap(image);
			} else {
				// On failure the current image is kept and only the background can change; with
				// defaultResId -1 nothing changes at all.
				if (defaultResId != -1)
					view.setBackgroundResource(defaultResId);
			}
		}
		
	}

	/**
	 * Handles each present attribute once, then applies both tints; the background and image that
	 * the tint steps see are those ImageView's constructor already set from the layout.
	 */
	private void applyStyledAttributes(Context context, AttributeSet attrs) {
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FestView);

		int n = array.getIndexCount();
		for (int i = 0; i < n; ++i) {
			int attr = array.getIndex(i);

			if (attr == R.styleable.FestView_tintColor) {
				// The accent colour from the active preferences is only the fallback passed to
				// getColor for this present attribute.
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
				// Any value containing the mode_multiply string selects MULTIPLY, even with other
				// text around it; every other value gives SRC_ATOP.
				String mode = array.getString(R.styleable.FestView_festTintMode);
				if (mode.contains(context.getResources().getString(R.string.mode_multiply))) {
					this.tintMode = PorterDuff.Mode.MULTIPLY;
				}
				else {
					this.tintMode = PorterDuff.Mode.SRC_ATOP;
				}
			}
			else if (attr == R.styleable.FestView_title) {
				setTitle(array.getString(R.styleable.FestView_title));
			}
		}

		// Recycled before applyAttrs, which reads only fields and the view's current drawables.
		array.recycle();

		applyAttrs();
	}

	public void applyAttrs() {
		applyBackgroundTint();
		applyImageTint();
	}

	/**
	 * With isSelector and applyColorToBackground both true, the background is replaced by a
	 * FestStateDrawable built from it; with only applyColorToBackground, the filter is set on the
	 * existing background in place; a null background is left alone.
	 */
	private void applyBackgroundTint() {
		if (this.isSelector && this.applyColorToBackground) {
			if (getBackground() != null) {
				Drawable finalBackgroundDrawable = new FestStateDrawable(new Drawable[]{getBackground()}, this.selectedColor, this.tintColor, tintMode);
				// Goes through super's setBackgroundDrawable, which View.setBackground ends in, so
				// the overridden setters do not call this again and wrap the background once more.
				super.setBackgroundDrawable(finalBackgroundDrawable);
			}
		}
		else {
			if (this.applyColorToBackground && getBackground() != null)
				getBackground().setColorFilter(tintColor, this.tintMode);
		}
	}
	
	private void applyImageTint() {
		// mutate gives this drawable its own state, so the filter does not spread to other
		// drawables loaded from the same resource; super.setImageDrawable keeps the override below
		// from running this again.
		if (this.isSelector && this.applyColorToImage && getDrawable() != null) {
			Drawable finalImage = new FestStateDrawable(new Drawable[]{getDrawable().mutate()}, this.selectedColor, this.tintColor, tintMode);
			super.setImageDrawable(finalImage);
		}
		
		// Also runs after the selector branch, in which case the filter goes onto the new
		// FestStateDrawable.
		if (this.applyColorToImage && getDrawable() != null)
			getDrawable().setColorFilter(tintColor, this.tintMode);
	}

	/**
	 * Stores the value only; what is drawn changes when applyAttrs or one of the setters below
	 * runs next.
	 */
	public void setTintColor(int color) {
		this.tintColor = color;
	}
	
	public void setSelectedColor(int color) {
		this.selectedColor = color;
	}
	
	public void setSelectedColorString(String color) {
		this.selectedColorString = color;
	}
	
	public void setIsSelector(boolean isSelector) {
		this.isSelector = isSelector;
	}
	
	public void setApplyColorToImage(boolean applyColorToImage) {
		this.applyColorToImage = applyColorToImage;
	}
	
	public void setApplyColorToBackground(boolean applyColorToBackground) {
		this.applyColorToBackground = applyColorToBackground;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void setBackground(Drawable background) {
		super.setBackground(background);
		applyBackgroundTint();
	}
	
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		applyBackgroundTint();
	}

	@SuppressWarnings("deprecation")
	@Override 
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(background);
		applyBackgroundTint();
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		applyBackgroundTint();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		applyImageTint();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		applyImageTint();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		applyImageTint();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		applyImageTint();
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);

		// Selected with selectedImage set shows selectedImage. Every other case shows image, if it
		// is set. The setter call re-tints.
		if (selected && this.selectedImage != null) {
			setImageDrawable(this.selectedImage);
		} else if (this.image != null) {
			setImageDrawable(this.image);
		}
	}
	
	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String newTitle) {
		title = newTitle;
	}
	
}
