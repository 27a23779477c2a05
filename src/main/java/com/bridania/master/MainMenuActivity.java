package com.bridania.master;

import android.os.Bundle;
import android.support.v4.view.GravityCompat;

import com.bridania.master.base.BaseActivity;

/**
 * The launcher: opens on the main menu.
 */
public class MainMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawerLayout.openDrawer(GravityCompat.START, false);
    }
}
