/*
 * Checks token refresh against ServerTestBase's test server. With an expired token stored, the
 * first profile call must fail with an Unauthorized error and still leave a new token behind, and
 * a second call must then succeed with the user's profile. outcome carries either the response
 * body or the throwable out of the asynchronous callback.
 */
package com.dalveno.rtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalveno.generic.response.UserProfileResponse;
import com.dalveno.rtm.support.ServerTestBase;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import api.ApiCallback;
import auth.TokenHelper;
import helper.ApiClientProvider;
import helper.UserUtils;
import retrofit2.Response;
import utils.PreferenceUtils;

public class TokenHelperTest extends ServerTestBase {

    @Test
    public void a401FetchesANewTokenAndTheNextCallSucceeds() {
        // The stale token is stored first, so the first request is sent with it.
        PreferenceUtils.putString(context, TokenHelper.KEY_TOKEN, "expired-token");
        AtomicReference<Object> outcome = new AtomicReference<>();
        loadProfile(outcome);
        await(() -> outcome.get() != null);
        assertEquals("Unauthorized", ((Throwable) outcome.get()).getMessage());
        // Awaited on its own, since the new token may be stored after the error has already been
        // reported.
        await(() -> !"expired-token".equals(TokenHelper.getToken(context)));

        // Cleared so the next await waits for the second call instead of seeing the first outcome.
        outcome.set(null);
        loadProfile(outcome);
        await(() -> outcome.get() != null);
        assertEquals("field.user", ((UserProfileResponse) outcome.get()).getData().getUserName());
    }

    /**
     * Each call goes through a fresh service from ApiClientProvider, so the second request picks
     * up whatever token is stored by then.
     */
    private void loadProfile(AtomicReference<Object> outcome) {
        ApiClientProvider.get(context).create(UserUtils.UserService.class).getProfile()
                .enqueue(new ApiCallback<UserProfileResponse>(context) {
                    @Override
                    public void onSuccess(Response<UserProfileResponse> response) {
                        assertNotNull(response.body());
                        outcome.set(response.body());
                    }

                    @Override
                    public void onError(Throwable t) {
                        outcome.set(t);
                    }
                });
    }
}
