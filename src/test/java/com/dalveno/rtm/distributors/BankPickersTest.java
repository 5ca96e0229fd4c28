/*
 * Exercises the bank and bank-account pickers, opened from the dashboard or through an intent
 * built as the payment screen builds it. After a tap, the tests read the rows and the result
 * intent the picker sets. asPaymentAdd fills IS_PRIMARY plus optional distributor and product-line
 * extras, each a DTO parsed from one-field JSON so only its id is set. Two tests check requests
 * rather than rows: the server's request log shows no bank-account call without a distributor, and
 * a token stored as "expired" drives the session-renewal path.
 */
package com.dalveno.rtm.distributors;

import com.dalveno.rtm.support.Screens;
import com.dalveno.rtm.support.SignedInTestBase;
import static com.dalveno.rtm.support.Screens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalveno.generic.dto.BankAccountDTO;
import com.dalveno.generic.dto.BankDTO;
import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.ProductLineDTO;
import com.dalveno.generic.ui.bank.BankListActivity;
import com.dalveno.generic.ui.bankAccount.BankAccountListActivity;
import com.dalveno.rtm.R;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.List;

import auth.TokenHelper;
import utils.PreferenceUtils;

public class BankPickersTest extends SignedInTestBase {

    /**
     * Used only to build id-only DTOs for intent extras.
     */
    private static final Gson GSON = new Gson();

    /** The extras PaymentAddActivity sends when it asks for a bank or a bank account. */
    private Intent asPaymentAdd(Class<?> screen, boolean primary, Long distributorId, Long productLineId) {
        Intent intent = new Intent(context, screen).putExtra("IS_PRIMARY", primary);
        // A null id leaves the extra out altogether, which the no-distributor test depends on. The
        // id is concatenated into the JSON as a number.
        if (distributorId != null) intent.putExtra("DISTRIBUTOR_DETAILS_KEY", GSON.fromJson("{\"id\":" + distributorId + "}", DistributorDTO.class));
        if (productLineId != null) intent.putExtra("PRODUCT_LINE_KEY", GSON.fromJson("{\"id\":" + productLineId + "}", ProductLineDTO.class));
        return intent;
    }

    @Test
    public void picksABankFromTheSearchableList() {
        // The condition given here is always met, unlike the distributor test, which waits for a
        // sync.
        Intent intent = Screens.openFromDashboard("Banks", () -> true);
        BankListActivity activity = Screens.start(BankListActivity.class, intent);
        await(() -> rows(activity, R.id.list).size() == 3);
        // the closed Oriental Bank is left out
        assertEquals(List.of("Sonali Bank", "Dutch-Bangla Bank", "BRAC Bank"), rows(activity, R.id.list));

        // "dbbl" does not occur in any shown bank name, so the search matches a field beyond the
        // row text.
        Screens.search(activity, "dbbl");
        await(() -> rows(activity, R.id.list).size() == 1);
        Screens.tapRow(activity, R.id.list, 0);
        // A tap sets RESULT_OK and puts the chosen BankDTO under BANK_DETAILS_KEY. The list stays
        // usable for the further search below.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Dutch-Bangla Bank", ((BankDTO) shadowOf(activity).getResultIntent().getSerializableExtra("BANK_DETAILS_KEY")).getName());

        Screens.search(activity, "no such bank");
        await(() -> rows(activity, R.id.list).isEmpty());
    }

    @Test
    public void organisationAccountsAreNarrowedByDistributorAndProductLine() {
        BankAccountListActivity forRahman = Screens.start(BankAccountListActivity.class, asPaymentAdd(BankAccountListActivity.class, true, 1L, 1L));
        await(() -> rows(forRahman, R.id.list).size() == 3);
        assertEquals(List.of("Dalveno Collections", "Dalveno Beverages", "Dalveno for Rahman Distribution"), rows(forRahman, R.id.list));

        BankAccountListActivity forBhuiyan = Screens.start(BankAccountListActivity.class, asPaymentAdd(BankAccountListActivity.class, true, 2L, 2L));
        await(() -> rows(forBhuiyan, R.id.list).size() == 1);
        Screens.tapRow(forBhuiyan, R.id.list, 0);
        BankAccountDTO picked = (BankAccountDTO) shadowOf(forBhuiyan).getResultIntent().getSerializableExtra("BANK_ACCOUNT_DETAILS_KEY");
        assertEquals("0011-220001", picked.getAccountNumber());
        assertEquals("Sonali Bank", picked.getBank().getName());
    }

    @Test
    public void picksOneOfADistributorsOwnAccounts() {
        // IS_PRIMARY false lists the given distributor's own accounts; no product-line extra is
        // sent in this mode.
        BankAccountListActivity activity = Screens.start(BankAccountListActivity.class, asPaymentAdd(BankAccountListActivity.class, false, 1L, null));
        await(() -> rows(activity, R.id.list).size() == 2);
        assertEquals(List.of("Rahman Distribution", "Rahman Distribution Savings"), rows(activity, R.id.list));
        Screens.search(activity, "savings");
        await(() -> rows(activity, R.id.list).size() == 1);
        Screens.tapRow(activity, R.id.list, 0);
        assertEquals("1101-000002", ((BankAccountDTO) shadowOf(activity).getResultIntent().getSerializableExtra("BANK_ACCOUNT_DETAILS_KEY")).getAccountNumber());
    }

    @Test
    public void withoutADistributorNoAccountsAreAskedFor() {
        BankAccountListActivity activity = Screens.start(BankAccountListActivity.class, asPaymentAdd(BankAccountListActivity.class, false, null, null));
        await(() -> true);
        assertTrue(rows(activity, R.id.list).isEmpty());
        // Every logged request is scanned, so any call touching "bank-account" fails the test, not
        // only an expected one.
        assertTrue(server.getRequestLog().stream().noneMatch(r -> r.contains("bank-account")));
    }

    @Test
    public void anExpiredSessionIsRenewedAndSaidSo() {
        // The token is replaced before the screen starts, so its first request goes out with an
        // invalid token.
        PreferenceUtils.putString(context, TokenHelper.KEY_TOKEN, "expired");
        BankAccountListActivity activity = Screens.start(BankAccountListActivity.class, asPaymentAdd(BankAccountListActivity.class, false, 1L, null));
        await(() -> "Your session was renewed. Please try again.".equals(Screens.latestDialogMessage()));
        await(() -> !"expired".equals(TokenHelper.getToken(context)));
        // The renewal is reported by dialog and a new token is stored, but the list stays empty:
        // the failed load is not repeated, and the user must try again.
        assertTrue(rows(activity, R.id.list).isEmpty());
    }
}
