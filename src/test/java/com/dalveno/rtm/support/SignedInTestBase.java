package com.dalveno.rtm.support;

import com.dalveno.rtm.support.ServerTestBase;

import org.junit.Before;

import auth.TokenHelper;

/** Signs in first, as HomeActivity does when the program starts, so the screens' requests are authorised. */
public abstract class SignedInTestBase extends ServerTestBase {

    @Before
    public void signIn() {
        TokenHelper.refreshToken(context);
        await(() -> TokenHelper.getToken(context) != null);
    }
}
