package com.bridania.master;

import android.app.Application;

import com.bridania.citizen.AppContext;
import com.bridania.master.util.ContextHelper;

/**
 * The app's start: hands the application context to the parts that need one.
 */
public class FestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContextHelper.setApplicationContext(this);
        AppContext.context = this;
    }
}
