package com.dalveno.rtm.people;

import com.dalveno.rtm.distributors.SignedInTestBase;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Signed in, with Picasso's provider created (Robolectric does not create the manifest's providers). */
public abstract class PeopleTestBase extends SignedInTestBase {

    @Before
    public void setUpPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }
}
