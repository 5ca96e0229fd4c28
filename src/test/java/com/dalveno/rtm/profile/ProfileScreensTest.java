/*
 * Robolectric tests of the profile fragment that the dashboard's My Profile entry opens in
 * HomeActivity. They check the name, role, code, job address, markets and menu on screen, and the
 * job address's link to a map fragment with a marker. A new picture goes through pickFromGallery:
 * the change-photo dialog, the gallery button and a GET_CONTENT request, whose answer the test
 * feeds back. A picture that arrives is stored as an attachment, which the user's pictureId then
 * points to.
 */
package com.dalveno.rtm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.map.MapFragment;
import com.dalveno.generic.ui.profile.ProfileInfoV2Fragment;
import com.dalveno.generic.ui.profile.ViewUserJobLocationFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ProfileScreensTest extends SignedInTestBase {

    @Test
    public void theProfileShowsMarketsAddressAndMenuAndTakesANewPicture() throws Exception {
        HomeActivity home = Screens.tapDashboard("My Profile");
        // The fragment is shown asynchronously, so the test waits for it before it reads views.
        await(() -> Screens.current(home) instanceof ProfileInfoV2Fragment);
        ProfileInfoV2Fragment profile = Screens.current(home);
        List<String> shown = texts(profile.requireView());
        assertTrue(shown.containsAll(List.of("Rahim Uddin", "Territory Sales Officer", "FF-001")));
        // the job address drops the repeated name; each market shows with the markets above it
        assertTrue(shown.contains("Gulshan ,Dhaka ,Dhaka Division "));
        assertTrue(shown.containsAll(List.of("Area", "Dhaka North Area - DNA", "Dhaka South Area - DSA", "Region", "Dhaka Region - DR")));
        // The menu fills its own container later, so the test waits for one of its entries.
        await(() -> texts(profile.requireView().findViewById(R.id.menu_fragment_container)).contains("Attendance"));

        // the gallery is left without a picture: nothing is sent
        pickFromGallery(home, Activity.RESULT_CANCELED, null);
        assertTrue(server.store.list("attachments").isEmpty());

        // A real JPEG file in the cache directory, passed by file URI as a gallery result would
        // be.
        File picked = new File(context.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pickFromGallery(home, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await(() -> Screens.dialogShown("Profile picture updated."));
        JsonObject attachment = server.store.list("attachments").get(0);
        // The upload is tagged PROFILE_PICTURE, and the user's pictureId then equals the id of the
        // new attachment.
        assertEquals("PROFILE_PICTURE", attachment.get("target").getAsString());
        JsonObject user = server.store.list("users").get(0);
        assertEquals(attachment.get("id").getAsLong(), user.get("pictureId").getAsLong());
    }

    @Test
    public void aSecondNewPictureIsUploadedAndBecomesTheProfilePicture() throws Exception {
        HomeActivity home = Screens.tapDashboard("My Profile");
        await(() -> Screens.current(home) instanceof ProfileInfoV2Fragment);
        for (int i = 1; i <= 2; i++) {
            File picked = new File(context.getCacheDir(), "picked" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            pickFromGallery(home, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // A copy of i that the lambda can capture; it waits until that many attachments exist
            // before the next pick.
            int uploaded = i;
            await(() -> server.store.list("attachments").size() == uploaded);
        }
        // Index 1 is the second upload; the wait passes only once the user's picture points at it.
        long second = server.store.list("attachments").get(1).get("id").getAsLong();
        await(() -> server.store.list("users").get(0).get("pictureId").getAsLong() == second);
    }

    @Test
    public void theJobAddressOpensTheJobLocationOnTheMap() {
        HomeActivity home = Screens.tapDashboard("My Profile");
        await(() -> Screens.current(home) instanceof ProfileInfoV2Fragment);
        home.findViewById(R.id.address_text).performClick();
        await(() -> Screens.current(home) instanceof ViewUserJobLocationFragment);
        Fragment location = Screens.current(home);
        // The map is a child fragment added after the location fragment shows, so it may be null
        // at first.
        await(() -> location.getChildFragmentManager().findFragmentById(R.id.fragment_container) != null);
        MapFragment map = (MapFragment) location.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        // LatLng equality is exact, so the marker must sit at precisely 23.7806, 90.4193.
        assertEquals(new LatLng(23.7806, 90.4193), map.getMarkerOptions().getPosition());
    }

    /** Taps the change-photo button, chooses the gallery and answers the picker with the result. */
    private static void pickFromGallery(HomeActivity home, int resultCode, Intent result) {
        home.findViewById(R.id.change_photo_button).performClick();
        // The newest dialog is the photo-source dialog opened by the tap above.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.gallery_button).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        // The gallery button must start a GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands back the given result code and data as the picker's answer; RESULT_CANCELED with
        // null data is used for the case without a picture.
        shadowOf(home).receiveResult(pick, resultCode, result);
        await(() -> true);
    }
}
