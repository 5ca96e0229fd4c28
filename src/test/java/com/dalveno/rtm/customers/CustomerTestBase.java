/*
 * Base for the customer tests. It inherits the signed-in state and the server from
 * SignedInTestBase, and adds readers for what the server stored and what a list screen shows.
 */
package com.dalveno.rtm.customers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveno.rtm.support.SignedInTestBase;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/** Signed in, as the program is at its start; what the customer tests read off the screens and the store. */
public abstract class CustomerTestBase extends SignedInTestBase {

    /**
     * Reads a record straight from the server's store, so tests see what the screens' requests
     * saved.
     */
    JsonObject stored(String collection, long id) {
        return server.store.find(collection, id);
    }

    /** The customer names a ListView shows. */
    static List<String> names(Activity activity) {
        // Rebuilds each row from the adapter and reads its tv_customer_name text. It returns an
        // empty list while no adapter is set, so await() polls can call it before loading ends.
        ListView list = activity.findViewById(com.dalveno.rtm.R.id.list_view);
        List<String> names = new ArrayList<>();
        if (list.getAdapter() == null) return names;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(com.dalveno.rtm.R.id.tv_customer_name)).getText().toString());
        }
        return names;
    }

    static ComponentName component(Intent intent) {
        return intent.getComponent();
    }
}
