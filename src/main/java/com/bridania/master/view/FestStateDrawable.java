/*
 * Layer drawable that changes its color filter with the view's state. It starts tinted with
 * tintColor. On each state change it uses selectedColor when selected or pressed is among the
 * states, and tintColor otherwise, always with the same blend mode.
 */
package com.bridania.master.view;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers tinted with selectedColor while the view is selected or pressed, and with tintColor
 * otherwise.
 */
public class FestStateDrawable extends LayerDrawable {
    private final int selectedColor;
    private final int tintColor;
    private final PorterDuff.Mode mode;

    public FestStateDrawable(Drawable[] layers, int selectedColor, int tintColor, PorterDuff.Mode mode) {
        super(layers);
        this.selectedColor = selectedColor;
        this.tintColor = tintColor;
        this.mode = mode;
        setColorFilter(tintColor, mode);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        // Either state alone is enough; a state set with neither, such as only focused, goes back
        // to tintColor.
        boolean active = false;
        for (int state : states) {
            if (state == android.R.attr.state_selected || state == android.R.attr.state_pressed) {
                active = true;
            }
        }
        setColorFilter(active ? selectedColor : tintColor, mode);
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the view pass its state changes to this drawable, so onStateChange
        // runs.
        return true;
    }
}
