package com.bridania.master.retail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.R;

/**
 * A row of five stars, the first ones filled (selected) for the rating.
 */
public class RatingHolder extends LinearLayout {
    private static final int STARS = 5;

    public RatingHolder(Context context) {
        this(context, null);
    }

    public RatingHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            ImageView star = new ImageView(context);
            star.setImageResource(R.drawable.rating_star);
            addView(star);
        }
    }

    /**
     * Fills the first stars, rounded to a whole number.
     */
    public void setRating(float stars) {
        for (int i = 0; i < STARS; i++) {
            getChildAt(i).setSelected(i < Math.round(stars));
            ((ImageView) getChildAt(i)).clearColorFilter();
        }
    }

    /**
     * As setRating(stars), the filled stars in the colour ("#RRGGBB").
     */
    public void setRating(float stars, String color) {
        setRating(stars);
        for (int i = 0; i < Math.min(Math.round(stars), STARS); i++) {
            ((ImageView) getChildAt(i)).setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
        }
    }
}
