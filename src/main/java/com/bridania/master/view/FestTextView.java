/*
 * A compat text view that also stores a title string in a plain field, to meet FestViewInterface.
 * The title is null until setTitle is called, and this class does not pass it to the displayed
 * text.
 */
package com.bridania.master.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view: a TextView with a title.
 */
public class FestTextView extends AppCompatTextView implements FestViewInterface {
    private String title;

    public FestTextView(Context context) {
        super(context);
    }

    public FestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
