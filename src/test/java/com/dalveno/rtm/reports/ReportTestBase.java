package com.dalveno.rtm.reports;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalveno.generic.ui.HomeActivity;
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
        for (String text : taps) tap(activity.getWindow().getDecorView(), text);
        return activity;
    }

    /** Waits for a visible view showing the text and clicks it (or its nearest clickable parent). */
    protected static void tap(View root, String text) {
        await(() -> find(root, text) != null);
        View v = find(root, text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        await(() -> true);
    }

    protected static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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
