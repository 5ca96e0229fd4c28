package com.dalveno.rtm.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import auth.TokenHelper;
import helper.ApiClientProvider;
import stub.StubServer;
import utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Not a test: the start command. Starts the stand-in server from stubs/, points the app's server
 * setting at it, starts HomeActivity (or -Dactivity=FQCN) under Robolectric, follows the taps in
 * -Dtaps (comma-separated: a view id's entry name, or the text of a view to tap, such as a menu
 * entry; a view shown disabled is refused, as a device would), prints the texts on screen and
 * writes a PNG (-Dshot=path). -Dstub.user signs in as another seeded user (stubs/data/core.json),
 * such as serial.user.
 *   mvn -B test -Dtest=Launch -Dtaps=Summary
 * Excluded from the normal surefire run by <excludes>; -Dtest overrides the excludes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test public void launch() throws Exception {
        StubServer server = StubServer.start(0);
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), ApiClientProvider.KEY_SERVER_URL, server.getUrl());
        if (System.getProperty("stub.user") != null) PreferenceUtils.putString(RuntimeEnvironment.getApplication(), TokenHelper.KEY_USERNAME, System.getProperty("stub.user"));
        String cls = System.getProperty("activity", "com.dalveno.generic.ui.HomeActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), c);
        Activity a = Robolectric.buildActivity(c, intent).setup().get();
        settle();
        for (String name : System.getProperty("taps", System.getProperty("clicks", "")).split(",")) {
            if (name.isBlank()) continue;
            Activity top = a = current(a);
            View v = find(top.getWindow().getDecorView(), name.trim());
            if (v == null) v = scrollToFind(top.getWindow().getDecorView(), name.trim());
            if (v == null) throw new IllegalArgumentException("nothing to tap named " + name);
            while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
            if (!v.isEnabled()) throw new IllegalArgumentException(name + " is shown disabled");
            if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                // a list row: tapped as the list reports it
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
            } else {
                v.performClick();
            }
            settle();
        }
        a = current(a);
        c = a.getClass();
        View root = a.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        dump(root, 0, sb);
        System.out.println(sb);
        String shot = System.getProperty("shot", "target/screenshots/" + c.getSimpleName() + ".png");
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(shot);
        if (out.getParentFile() != null) out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, os); }
        System.out.println("LAUNCH: " + c.getName() + " screenshot -> " + out.getAbsolutePath());
        server.stop();
    }

    /** Lets Retrofit's calls to the stand-in server finish and their callbacks run, for 2 s. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The activity that the last tap started, if any, created and shown. */
    private static Activity current(Activity a) throws InterruptedException {
        Intent next = shadowOf(a).getNextStartedActivity();
        if (next == null || next.getComponent() == null) return a;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            Activity started = Robolectric.buildActivity(c, next).setup().get();
            settle();
            return current(started);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Scrolls each RecyclerView (such as the dashboard's grid, which lays out only what is on screen) until the view shows. */
    private static View scrollToFind(View root, String name) {
        List<RecyclerView> lists = new ArrayList<>();
        collectRecyclerViews(root, lists);
        for (RecyclerView list : lists) {
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            for (int i = 0; i < count; i++) {
                list.scrollToPosition(i);
                for (int n = 0; n < 20 && list.isLayoutRequested(); n++) shadowOf(Looper.getMainLooper()).idle();
                View v = find(root, name);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void collectRecyclerViews(View v, List<RecyclerView> found) {
        if (v instanceof RecyclerView) found.add((RecyclerView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectRecyclerViews(((ViewGroup) v).getChildAt(i), found);
        }
    }

    /** A view by id entry name, else the first visible TextView showing that text. */
    private static View find(View v, String name) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.getId() != View.NO_ID) {
            try { if (name.equals(v.getResources().getResourceEntryName(v.getId()))) return v; } catch (Exception ignored) { }
        }
        if (v instanceof TextView && name.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append("  ".repeat(depth)).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try { String n = v.getResources().getResourceEntryName(v.getId()); sb.append(" #").append(n); } catch (Exception ignored) { }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
