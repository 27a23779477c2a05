package com.bridania.master.view;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.widget.Spinner;

import com.bridania.master.R;

/**
 * Small helpers for styling views.
 */
public class ViewUtils {

    /**
     * Tints the spinner's arrow to stand out on the action bar.
     */
    public static void setSpinnerColor(Spinner spinner, Resources resources) {
        if (spinner.getBackground() != null) {
            spinner.getBackground().setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
