/*
 * Exercises the service income screens reached from a distributor's details: the list of that
 * distributor's incomes, its search and date filter, and the add form, which refuses to submit
 * until a photo is taken. fromDistributorDetails starts the details activity for distributor 1,
 * taps its service income button and runs the HomeActivity it starts, so both tests begin on the
 * list. takePhoto answers the camera intent the add screen sends by writing a JPEG to the file the
 * intent names. users collects the user name shown in each row. Dates are compared through
 * dayText, as days relative to today.
 */
package com.dalveno.rtm.serviceIncome;

import static com.dalveno.rtm.support.Screens.current;
import static com.dalveno.rtm.support.Screens.dayText;
import static com.dalveno.rtm.support.Screens.pickDay;
import static com.dalveno.rtm.support.Screens.dialogShown;
import static com.dalveno.rtm.support.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.ui.HomeActivity;
import com.dalveno.generic.ui.distributor.DistributorDetailsActivity;
import com.dalveno.generic.ui.serviceIncome.ServiceIncomeAddFragment;
import com.dalveno.generic.ui.serviceIncome.ServiceIncomeListFragment;
import com.dalveno.rtm.R;
import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ServiceIncomeScreensTest extends SignedInTestBase {

    /** Distributor 1's details → Service Income: its incomes. */
    private HomeActivity fromDistributorDetails() {
        DistributorDTO distributor = new DistributorDTO();
        // The id is the only field set on the distributor, and it is what ties the listed incomes
        // to distributor 1.
        distributor.setId(1L);
        DistributorDetailsActivity details = Screens.start(DistributorDetailsActivity.class,
                new Intent(context, DistributorDetailsActivity.class).putExtra("DISTRIBUTOR_DETAILS_KEY", distributor));
        details.findViewById(R.id.btn_service_incomes).performClick();
        // The button starts a new activity, and its intent is taken from the shadow and run
        // through Screens.start.
        HomeActivity home = Screens.start(HomeActivity.class, shadowOf(details).getNextStartedActivity());
        await(() -> current(home) instanceof ServiceIncomeListFragment);
        return home;
    }

    @Test
    public void aDistributorsIncomesOfTheDayAreListedSearchedAndFiltered() {
        HomeActivity home = fromDistributorDetails();
        ServiceIncomeListFragment screen = current(home);
        RecyclerView list = screen.requireView().findViewById(R.id.recycler_view);
        // distributor 1's incomes of today; another distributor's and an older one are not shown
        await(() -> rows(list).size() == 2);
        // A row reads date, MRP income, service income, then user, so users reads index 3.
        assertEquals(List.of(dayText(0), "From MRP: 1200", "From service/delivery: 300", "Rahim Uddin"), rows(list).get(0));
        assertEquals(List.of(dayText(0), "From MRP: 800", "From service/delivery: 150", "Karim Hossain"), rows(list).get(1));

        Menu menu = new MenuBuilder(home);
        screen.onCreateOptionsMenu(menu, home.getMenuInflater());
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Searching by user name ignores case: "karim" leaves only Karim Hossain.
        search.setQuery("karim", true);
        await(() -> users(list).equals(List.of("Karim Hossain")));

        // the last 15 days
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_filter));
        await(() -> screen.getChildFragmentManager().findFragmentByTag("filter") != null);
        // The filter is a dialog fragment tagged "filter" under the list's child fragment manager.
        View dialog = screen.getChildFragmentManager().findFragmentByTag("filter").requireView();
        dialog.findViewById(R.id.iv_start_date).performClick();
        // pickDay(-15) sets the start date in the picker the icon click just opened.
        pickDay(-15);
        dialog.findViewById(R.id.apply_button).performClick();
        // The wider range brings in the income of 10 days ago, listed third after today's two.
        await(() -> rows(list).size() == 3 && rows(list).get(2).get(0).equals(dayText(-10)));
    }

    @Test
    public void anIncomeIsRecordedWithItsPhotoAndRefusedWithoutIt() throws Exception {
        HomeActivity home = fromDistributorDetails();
        ServiceIncomeListFragment list = current(home);
        // The list must have loaded before the add button is used.
        await(() -> rows((RecyclerView) list.requireView().findViewById(R.id.recycler_view)).size() == 2);
        list.requireView().findViewById(R.id.fab_add).performClick();
        await(() -> current(home) instanceof ServiceIncomeAddFragment);
        Fragment add = current(home);
        View form = add.requireView();
        form.findViewById(R.id.tv_date).performClick();
        // The date is today's, so the new income shows among today's rows afterwards.
        pickDay(0);
        ((EditText) form.findViewById(R.id.et_from_mrp)).setText("700");
        ((EditText) form.findViewById(R.id.et_from_service)).setText("250");

        // no photo yet: refused, nothing sent
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("Take a picture first.", ShadowToast.getTextOfLatestToast());
        // The refusal comes before any upload, so the request log holds no attachment upload.
        assertFalse(server.getRequestLog().contains("POST attachment/upload"));

        // The image button sends a camera intent, which takePhoto answers.
        form.findViewById(R.id.btn_pick_image).performClick();
        takePhoto(home);
        form.findViewById(R.id.btn_submit).performClick();
        await(() -> dialogShown("Submitted successfully."));

        // back on the list, it syncs and shows the new income
        home.onBackPressed();
        await(() -> current(home) instanceof ServiceIncomeListFragment);
        RecyclerView shown = current(home).requireView().findViewById(R.id.recycler_view);
        await(() -> rows(shown).size() == 3);
        // The new income is listed after today's two earlier ones, under the user Rahim Uddin.
        assertEquals(List.of(dayText(0), "From MRP: 700", "From service/delivery: 250", "Rahim Uddin"), rows(shown).get(2));
    }

    /** Plays the camera the screen started: writes a photo where it asked and answers RESULT_OK. */
    private static void takePhoto(Activity host) throws Exception {
        // The camera intent is the next activity the screen started for a result.
        Intent capture = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT holds the Uri where the screen expects the photo to be written.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF336699);
        // The Uri's path begins with a "/root" segment that the file written here does not have,
        // so that prefix is dropped.
        try (OutputStream out = new FileOutputStream(output.getPath().substring("/root".length()))) {
            // A 400 x 300 bitmap of one color, stored as JPEG at quality 90, is enough to count as
            // a photo.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, because with EXTRA_OUTPUT the photo is in the file,
        // not in the result.
        shadowOf(host).receiveResult(capture, Activity.RESULT_OK, null);
        await(() -> true);
    }

    private static List<String> users(RecyclerView list) {
        List<String> users = new ArrayList<>();
        // Index 3 of each row is the user name.
        for (List<String> row : rows(list)) users.add(row.get(3));
        return users;
    }
}
