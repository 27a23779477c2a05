package com.bridania.master;

import com.bridania.citizen.Citizen;
import com.bridania.master.util.ContextHelper;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's start as on a fresh install, with its web services on the stub server. The Citizen
 * singleton outlives a test in this JVM, so it is made anew before the start runs. Tests of the
 * start use it with {@code @Config(application = StubbedFestApplication.class)}.
 */
public class StubbedFestApplication extends FestApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(Citizen.class, "instance", null);
        ContextHelper.setApplicationContext(this);
        try {
            TestSupport.useStubServer();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
