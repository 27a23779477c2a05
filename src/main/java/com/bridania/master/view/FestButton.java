/*
 * A compat button that also stores a title string in a plain field, to meet FestViewInterface. The
 * title is null until setTitle is called, and this class does not pass it to the button's text.
 */
package com.bridania.master.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button: a Button with a title.
 */
public class FestButton extends AppCompatButton implements FestViewInterface {
    private String title;

    public FestButton(Context context) {
        super(context);
    }

    public FestButton(Context context, AttributeSet attrs) {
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
