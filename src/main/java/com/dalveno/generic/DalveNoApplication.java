package com.dalveno.generic;

import android.app.Application;

/** The application object; code without a context of its own reaches resources through getInstance. */
public class DalveNoApplication extends Application {

    private static DalveNoApplication instance;

    public static DalveNoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
