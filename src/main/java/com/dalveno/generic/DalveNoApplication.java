package com.dalveno.generic;

import android.app.Application;

import com.squareup.picasso.Picasso;

import database.AppDatabase;

/** The application object; code without a context of its own reaches resources through getInstance. */
public class DalveNoApplication extends Application {

    private static DalveNoApplication instance;
    private AppDatabase database;

    public static DalveNoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Picasso.get() otherwise needs the library's provider to have run, which Robolectric does not do
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        } catch (IllegalStateException alreadySet) {
            // an earlier application object of this process set it (test runs start several)
        }
    }

    /** The local database (the product store), opened on first use. */
    public synchronized AppDatabase getDatabase() {
        if (database == null) database = new AppDatabase(this);
        return database;
    }
}
