/*
 * Robolectric tests of attendance on ProfileInfoActivity and of updating the attendance location
 * through HomeActivity, for the user that SignedInTestBase signs in. Choosing a shift turns the IN
 * and OUT buttons on or off, based on that shift's approved IN. Giving IN takes a selfie, when a
 * camera is installed, and then a note in a comment dialog. It is refused until a position is
 * known. Positions are fed by calling the screens' onLocationChanged directly, and results are
 * read from the server's attendances and users stores.
 */
package com.dalveno.rtm.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.profile.ProfileInfoActivity;
import com.dalveno.generic.ui.profile.UpdateAttendanceLocationFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class AttendanceScreensTest extends SignedInTestBase {

    @Test
    public void attendanceInIsGivenWithPositionShiftSelfieAndNote() throws Exception {
        // With a camera installed, IN starts an image capture before the comment dialog; the
        // second test installs none, so its dialog comes at once.
        Screens.installCamera(context);
        ProfileInfoActivity screen = Screens.openFromDashboard("Attendance", ProfileInfoActivity.class);
        assertEquals("Rahim Uddin", text(screen, R.id.tv_name));
        assertTrue(texts(screen.findViewById(R.id.ll_market)).containsAll(List.of("Area:   ", "Dhaka North Area - DNA", "Region:   ", "Dhaka Region - DR")));
        // two shifts: the prompt is shown and nothing may be given before a shift is chosen
        Spinner shifts = screen.findViewById(R.id.spinner_shift);
        // Three entries: the prompt at position 0 and the two shifts at 1 and 2.
        assertEquals(3, shifts.getCount());
        assertFalse(screen.findViewById(R.id.btn_attendance_in).isEnabled());
        shifts.setSelection(1);
        await(() -> screen.findViewById(R.id.btn_attendance_in).isEnabled());
        // OUT stays off because this shift has no approved IN yet.
        assertFalse(screen.findViewById(R.id.btn_attendance_out).isEnabled());

        // no position yet: the selfie and note are taken, then it is refused before anything is sent
        giveAttendance(screen, "Early");
        assertEquals("Your location is not known yet.", ShadowToast.getTextOfLatestToast());
        // Filters on userId 1 so that records of other users do not count.
        assertTrue(server.store.filter("attendances", a -> a.get("userId").getAsLong() == 1).isEmpty());

        // Calls the listener method itself, the same path a location update from the device would
        // take.
        screen.onLocationChanged(location(23.7808, 90.4195));
        giveAttendance(screen, "Reached the market");
        await(() -> Screens.dialogShown("Attendance submitted."));
        // Takes the first record of user 1; shift position 1 is Morning.
        JsonObject given = server.store.filter("attendances", a -> a.get("userId").getAsLong() == 1).get(0);
        assertEquals("IN", given.get("attendanceType").getAsString());
        assertEquals("Morning", given.getAsJsonObject("shift").get("name").getAsString());
        assertEquals(23.7808, given.get("latitude").getAsDouble(), 1e-9);
        assertEquals("Reached the market", given.get("note").getAsString());
        assertTrue(given.get("selfieImage").getAsString().endsWith(".jpg"));
        // The selfie is sent as a file name ending in .jpg along with its MIME type.
        assertEquals("image/jpeg", given.get("selfieImageType").getAsString());
    }

    @Test
    public void afterAnApprovedInOnlyOutIsOpenAndNeedsNoSelfie() {
        // Seeds an approved IN for shift id 1 stamped with the current time, so the screen sees it
        // as taken in that shift.
        JsonObject in = new JsonObject();
        in.addProperty("userId", 1);
        in.addProperty("attendanceType", "IN");
        in.addProperty("createdAt", utils.DateUtils.formatDateTime(java.util.Calendar.getInstance()));
        in.addProperty("isApproved", true);
        JsonObject morning = new JsonObject();
        morning.addProperty("id", 1);
        in.add("shift", morning);
        server.store.add("attendances", in);
        ProfileInfoActivity screen = Screens.openFromDashboard("Attendance", ProfileInfoActivity.class);
        screen.onLocationChanged(location(23.7808, 90.4195));
        ((Spinner) screen.findViewById(R.id.spinner_shift)).setSelection(1);
        await(() -> screen.findViewById(R.id.btn_attendance_out).isEnabled());
        assertFalse(screen.findViewById(R.id.btn_attendance_in).isEnabled());
        // the evening shift has no approved IN: only IN is open there
        ((Spinner) screen.findViewById(R.id.spinner_shift)).setSelection(2);
        await(() -> screen.findViewById(R.id.btn_attendance_in).isEnabled());
        assertFalse(screen.findViewById(R.id.btn_attendance_out).isEnabled());

        ((Spinner) screen.findViewById(R.id.spinner_shift)).setSelection(1);
        await(() -> screen.findViewById(R.id.btn_attendance_out).isEnabled());
        screen.findViewById(R.id.btn_attendance_out).performClick();
        // no camera: the comment dialog comes straight away
        comment("");
        await(() -> Screens.dialogShown("Attendance submitted."));
        // Only the OUT record of user 1 is taken, leaving out the seeded IN.
        JsonObject out = server.store.filter("attendances", a -> "OUT".equals(a.get("attendanceType").getAsString()) && a.get("userId").getAsLong() == 1).get(0);
        assertTrue(out.get("note").isJsonNull());
        assertTrue(out.get("selfieImage").isJsonNull());
    }

    @Test
    public void theAttendanceLocationIsUpdatedThroughTheHomeScreen() {
        ProfileInfoActivity screen = Screens.openFromDashboard("Attendance", ProfileInfoActivity.class);
        screen.findViewById(R.id.btn_update_attendance_location).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        // The screen opens HomeActivity with AS_MIDDLEWARE set, and that activity shows the
        // location update fragment.
        assertTrue(opened.getBooleanExtra("AS_MIDDLEWARE", false));
        // Granted before HomeActivity starts, so the fragment starts with the location permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity home = Screens.start(HomeActivity.class, opened);
        await(() -> Screens.current(home) instanceof UpdateAttendanceLocationFragment);
        UpdateAttendanceLocationFragment update = Screens.current(home);

        // nothing to store before the device knows where it is
        home.findViewById(R.id.btn_save).performClick();
        assertEquals("Your location is not known yet.", ShadowToast.getTextOfLatestToast());
        update.onLocationChanged(location(23.7810, 90.4190));
        // The position is shown with six decimals: 23.7810 becomes "23.781000".
        assertEquals("23.781000, 90.419000", ((TextView) home.findViewById(R.id.tv_location)).getText().toString());
        home.findViewById(R.id.btn_save).performClick();
        await(() -> "Attendance location saved.".equals(ShadowToast.getTextOfLatestToast()));
        // The first user in the store is the signed-in user, whose attendance location is now
        // saved.
        JsonObject user = server.store.list("users").get(0);
        assertEquals(23.7810, user.get("attendanceLat").getAsDouble(), 1e-9);
        assertEquals(90.4190, user.get("attendanceLon").getAsDouble(), 1e-9);
    }

    /** Taps IN, plays the camera (a JPEG into the screen's file), and confirms the comment dialog with the note. */
    private static void giveAttendance(ProfileInfoActivity screen, String note) throws Exception {
        screen.findViewById(R.id.btn_attendance_in).performClick();
        // Takes the activity started for a result, which must be the camera capture.
        Intent capture = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The screen chooses the output file and passes its URI as EXTRA_OUTPUT.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // The code cuts the first five characters, "/root", off the URI path to get the file it
        // writes the selfie into.
        try (OutputStream out = new FileOutputStream(output.getPath().substring("/root".length()))) {
            // A blank 400 × 300 bitmap, written as JPEG at quality 90, is enough for the screen to
            // read a photo.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returned with null data, because the photo is already in the file the screen named.
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        comment(note);
    }

    private static void comment(String note) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Sets the note in the dialog's first EditText and confirms, as typeSerial does for
        // serials.
        Screens.firstOf(dialog.getWindow().getDecorView(), EditText.class).setText(note);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    private static Location location(double latitude, double longitude) {
        // Builds a GPS-provider fix with only latitude and longitude set.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
