package com.bridania.master.view;

/**
 * A festival view that carries a title (used as its label or content description).
 */
public interface FestViewInterface {
    String getTitle();

    void setTitle(String newTitle);
}
