package com.bridania.master.map;

import android.os.Bundle;

import com.bridania.master.base.BaseActivity;

/**
 * The festival map. Extras: "ModelType" and "ModelId" of a model to show, "show_location",
 * "show_parking_map", "disable_main_menu".
 */
public class MapTabActivity extends BaseActivity {
    public static final String EXTRA_MODEL_TYPE = "ModelType";
    public static final String EXTRA_MODEL_ID = "ModelId";
    public static final String EXTRA_SHOW_LOCATION = "show_location";
    public static final String EXTRA_SHOW_PARKING_MAP = "show_parking_map";
    public static final String EXTRA_DISABLE_MAIN_MENU = "disable_main_menu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
