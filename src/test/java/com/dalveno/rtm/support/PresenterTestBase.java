package com.dalveno.rtm.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.dalveno.generic.ui.HomeActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import api.ApiResult;
import api.ClaimResponseListener;
import auth.TokenHelper;

/** For tasks and presenters: the started HomeActivity (signed in) is their context, and a listener keeps what they deliver. */
public abstract class PresenterTestBase extends ServerTestBase {

    protected HomeActivity host;
    protected final List<ApiResult> results = new ArrayList<>();
    protected final ClaimResponseListener listener = results::add;

    @Before
    public void startHost() {
        host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> TokenHelper.getToken(context) != null);
    }

    /** Waits for the next result and returns it. */
    protected ApiResult next() {
        int seen = results.size();
        await(() -> results.size() > seen);
        return results.get(seen);
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }
}
