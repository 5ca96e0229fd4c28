package com.dalveno.rtm.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import auth.TokenHelper;
import helper.ApiClientProvider;
import stub.StubServer;
import utils.PreferenceUtils;

/** Starts the stand-in server on a free port for each test and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        // lifecycle keeps the Application of the JVM's first test in AndroidViewModelFactory's static
        // instance, so view models of later tests read that test's settings: let each test start anew
        java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(context, ApiClientProvider.KEY_SERVER_URL, server.getUrl());
    }

    /** Signs in as another seeded user (stubs/data/core.json): a fresh stand-in issues tokens to it, and the username setting names it. */
    protected void signInAs(String userName) throws Exception {
        server.stop();
        System.setProperty("stub.user", userName);
        server = StubServer.start(0);
        System.clearProperty("stub.user");
        PreferenceUtils.putString(context, ApiClientProvider.KEY_SERVER_URL, server.getUrl());
        PreferenceUtils.putString(context, TokenHelper.KEY_USERNAME, userName);
        TokenHelper.clear(context);
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (Retrofit posts its callbacks there), for 30 s at most. */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting; shown: " + shown());
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** This time of day, the given number of days back: a filter's date range around the seeds, which are dated relative to today. */
    public static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        return day;
    }

    /** What the resumed screens show, for a timeout's message. */
    private static String shown() {
        List<String> shown = new ArrayList<>();
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            shown.add(activity.getClass().getSimpleName() + " " + texts(activity.getWindow().getDecorView()));
        }
        return String.join("; ", shown);
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        collect(view, found);
        return found;
    }

    private static void collect(View view, List<String> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
