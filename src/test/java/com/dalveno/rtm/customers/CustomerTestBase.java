package com.dalveno.rtm.customers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.rtm.support.ServerTestBase;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import auth.TokenHelper;
import d2.ImagePathStore;

/** Signs in first, as the program does at its start; helpers to drive the customer screens. */
public abstract class CustomerTestBase extends ServerTestBase {

    @Before
    public void signIn() {
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    JsonObject stored(String collection, long id) {
        return server.store.find(collection, id);
    }

    /** Starts the program, taps the dashboard entry and returns the HomeActivity. */
    static HomeActivity home() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    /** Scrolls the dashboard's menu until the entry shows, and taps it. */
    static void tapEntry(HomeActivity home, String entry) {
        // the dashboard puts up a new menu once the profile arrives: look it up after that
        await(() -> helper.UserUtils.getUser(home) != null);
        androidx.recyclerview.widget.RecyclerView menu = home.findViewById(com.dalveno.rtm.R.id.menu_list);
        await(() -> menu != null && menu.getAdapter() != null && menu.getAdapter().getItemCount() > 0);
        // the grid lays out only what is on screen: scroll through it until the entry shows
        for (int i = 0; i < menu.getAdapter().getItemCount() && !texts(home.getWindow().getDecorView()).contains(entry); i++) {
            menu.scrollToPosition(i);
            await(() -> !menu.isLayoutRequested());
        }
        await(() -> texts(home.getWindow().getDecorView()).contains(entry));
        find(home.getWindow().getDecorView(), entry).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The customer names a ListView shows. */
    static List<String> names(Activity activity) {
        ListView list = activity.findViewById(com.dalveno.rtm.R.id.list_view);
        List<String> names = new ArrayList<>();
        if (list.getAdapter() == null) return names;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(com.dalveno.rtm.R.id.tv_customer_name)).getText().toString());
        }
        return names;
    }

    static void tapRow(Activity activity, int position) {
        ListView list = activity.findViewById(com.dalveno.rtm.R.id.list_view);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    static Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Lets a camera app answer ACTION_IMAGE_CAPTURE, as on a phone. */
    void installCamera() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "CameraActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    /** Plays the camera: writes a photo into the file the screen asked for and returns RESULT_OK. */
    void takePhoto(Activity activity) throws Exception {
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction())) throw new AssertionError(capture);
        Bitmap photo = Bitmap.createBitmap(1000, 750, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(ImagePathStore.getImagePath(activity))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (View) view.getParent();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static ComponentName component(Intent intent) {
        return intent.getComponent();
    }
}
