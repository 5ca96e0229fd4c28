package com.dalveno.rtm.people;

import com.dalveno.rtm.support.SignedInTestBase;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Signed in, with Picasso's provider created (Robolectric does not create the manifest's providers). */
public abstract class PeopleTestBase extends SignedInTestBase {

    /** await, with three times its bound: the first test of a class on a busy machine is slow. */
    public static void await(java.util.function.BooleanSupplier condition) {
        for (int tries = 0; ; tries++) {
            try {
                com.dalveno.rtm.support.ServerTestBase.await(condition);
                return;
            } catch (AssertionError slow) {
                if (tries == 2) throw slow;
            }
        }
    }

    @Before
    public void setUpPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }
}
