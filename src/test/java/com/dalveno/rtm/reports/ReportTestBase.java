package com.dalveno.rtm.reports;

import android.content.Intent;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;

/** Opens the report screens the way a user does: the dashboard, then menu entries by their text. */
public abstract class ReportTestBase extends ServerTestBase {

    /** Starts the program from the launcher and taps the given entries in turn. */
    protected HomeActivity open(String... taps) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(context, HomeActivity.class);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        for (String text : taps) Screens.tap(activity.getWindow().getDecorView(), text);
        return activity;
    }

    /** Stores a record in the stand-in server's collection; returns its new id. */
    protected long store(String collection, String json) {
        JsonObject record = JsonParser.parseString(json).getAsJsonObject();
        return server.store.add(collection, record);
    }

    protected String screen(android.app.Activity activity) {
        return String.join("|", texts(activity.getWindow().getDecorView()));
    }
}
