/*
 * Checks which campaigns the list shows for each way it is opened: from the dashboard, or with the
 * IS_PRIMARY and FOR_DEALER_ORDER extras an invoice or dealer-order screen sends. Each test waits
 * for a row count, since the rows arrive after start. Where details are checked, it taps a row and
 * starts CampaignDetailsActivity from the intent the list fired, then reads every text under the
 * content view.
 */
package com.dalveno.rtm.distributors;

import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import static com.dalveno.rtm.support.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import com.dalveno.generic.ui.campaign.CampaignDetailsActivity;
import com.dalveno.generic.ui.campaign.CampaignListActivity;
import com.dalveno.rtm.R;

import org.junit.Test;

import java.util.List;

public class CampaignScreensTest extends SignedInTestBase {

    @Test
    public void browsesRunningCampaignsAndViewsOnesOffers() {
        // The condition is always met, so the dashboard item is tapped without waiting on any
        // data.
        Intent intent = Screens.openFromDashboard("Campaigns", () -> true);
        CampaignListActivity list = Screens.start(CampaignListActivity.class, intent);
        // running today and for distributors: not the customers' one, the past one or the future one
        await(() -> rows(list, R.id.list_view).size() == 2);
        assertEquals(List.of("Winter Juice Bonanza", "Soap Drive"), rows(list, R.id.list_view));

        Screens.search(list, "juice");
        await(() -> rows(list, R.id.list_view).size() == 1);
        // The search leaves one row, so row 0 is the juice campaign.
        Screens.tapRow(list, R.id.list_view, 0);
        CampaignDetailsActivity details = Screens.start(CampaignDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        List<String> texts = texts(details.findViewById(android.R.id.content));
        // containsAll ignores order and any extra labels on the screen. Passing the full list as
        // the message shows every text when it fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("Winter Juice Bonanza", "Stock up on juice for the winter season.",
                "Condition: Buy 100 of Mango Juice 250ml", "For distributors: Yes", "For customers: No",
                "Distributor type: Super Distributor", "Customer type: -", "Product: Mango Juice 250ml", "Quantity: 100")));
        LinearLayout offers = details.findViewById(R.id.ll_offer);
        // Offers are compared exactly and in order within ll_offer: the percentage offer first,
        // then the free-goods offer.
        assertEquals(List.of("5% discount", "10 Potato Chips 50g free"), texts(offers));

        // The list activity stays alive after details are started, so it can still be searched.
        Screens.search(list, "no such campaign");
        await(() -> rows(list, R.id.list_view).isEmpty());
    }

    @Test
    public void secondaryInvoicesSeeTheCustomersCampaigns() {
        // as InvoiceAddActivity opens the list for a secondary (customer) invoice
        Intent intent = new Intent(context, CampaignListActivity.class).putExtra("IS_PRIMARY", false).putExtra("FOR_DEALER_ORDER", false);
        // IS_PRIMARY false with FOR_DEALER_ORDER false limits the list to the one customer
        // campaign.
        CampaignListActivity list = Screens.start(CampaignListActivity.class, intent);
        await(() -> rows(list, R.id.list_view).size() == 1);
        Screens.tapRow(list, R.id.list_view, 0);
        CampaignDetailsActivity details = Screens.start(CampaignDetailsActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(texts(details.findViewById(android.R.id.content)).containsAll(List.of("Retailer Snack Week",
                "Condition: Buy for at least 5000", "Customer type: Grocery", "200 off")));
    }

    @Test
    public void dealerOrdersSeeOnlyTheDealersCampaigns() {
        // Both extras true narrow the list to the dealer campaign; the juice campaign seen from
        // the dashboard is left out.
        Intent intent = new Intent(context, CampaignListActivity.class).putExtra("IS_PRIMARY", true).putExtra("FOR_DEALER_ORDER", true);
        CampaignListActivity list = Screens.start(CampaignListActivity.class, intent);
        await(() -> rows(list, R.id.list_view).size() == 1);
        assertEquals(List.of("Soap Drive"), rows(list, R.id.list_view));
    }
}
