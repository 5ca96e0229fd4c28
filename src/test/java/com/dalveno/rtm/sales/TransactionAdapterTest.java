/*
 * Checks that the transaction list adapter gives each transaction one row of eight text lines and
 * that its filter narrows the rows by distributor name or by the amount as displayed. Amounts show
 * with thousands separators and two decimals. Times show as day, short month, year and a
 * twelve-hour clock. A plain transaction has no distributor and fills only its type and amount
 * lines. A row view handed back for reuse must drop the distributor lines of the transaction it
 * showed before. entry builds a fully filled distributor transaction and plain builds a bare one.
 */
package com.dalveno.rtm.sales;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dalveno.generic.dto.DistributorDTO;
import com.dalveno.generic.dto.DistributorTransactionDTO;
import com.dalveno.generic.dto.TransactionDTO;
import com.dalveno.rtm.support.ServerTestBase;

import org.junit.Test;

import java.util.List;

import app.transaction.TransactionAdapter;

public class TransactionAdapterTest extends ServerTestBase {

    @Test
    public void oneRowPerTransactionAndTheSearchNarrowsThem() {
        // The list mixes DistributorTransactionDTO and TransactionDTO, so the adapter has to take
        // both kinds; the third item has no distributor, reference, time or operation.
        TransactionAdapter adapter = new TransactionAdapter(context, List.of(
                entry("Rahman Distribution", "DEPOSIT", 5000.0, 12500.0, 7500.0, "TRX-1", "2026-12-10 09:30:00", "CREDIT"),
                entry("Meghna Traders", "INVOICE", 1250.5, 6249.5, 7500.0, "TRX-2", "2026-12-11 14:05:00", "DEBIT"),
                plain("ADJUSTMENT", 100.0, 200.0, 100.0)));
        assertEquals(3, adapter.getCount());
        // A real parent lets getView inflate each row as a list would.
        FrameLayout parent = new FrameLayout(context);
        // The distributor name comes first with no label. 5000.0 shows as "5,000.00", and
        // "2026-12-10 09:30:00" shows as "10 Dec 2026 09:30 AM".
        assertEquals(List.of("Rahman Distribution", "Type: DEPOSIT", "Amount: 5,000.00", "Balance: 12,500.00", "Previous balance: 7,500.00",
                "Ref: TRX-1", "Time: 10 Dec 2026 09:30 AM", "Operation: CREDIT"), texts(adapter.getView(0, null, parent)));
        // 1250.5 is padded to "1,250.50", and 14:05 becomes "02:05 PM", so the hour is zero-padded
        // on a twelve-hour clock.
        assertEquals(List.of("Meghna Traders", "Type: INVOICE", "Amount: 1,250.50", "Balance: 6,249.50", "Previous balance: 7,500.00",
                "Ref: TRX-2", "Time: 11 Dec 2026 02:05 PM", "Operation: DEBIT"), texts(adapter.getView(1, null, parent)));
        // Only the type line is checked here; the second test covers what the rest of a plain row
        // holds.
        assertEquals("Type: ADJUSTMENT", texts(adapter.getView(2, null, parent)).get(1));

        // by name, then by the amount as shown
        adapter.getFilter().filter("meghna");
        // The filter publishes its results through the main looper, so the looper is idled before
        // count or items are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Matching ignores case: lowercase "meghna" finds "Meghna Traders".
        assertEquals("INVOICE", adapter.getItem(0).getTransactionType());
        assertEquals(1, adapter.getCount());
        // "5,000" matches the formatted amount, not the raw 5000.0. Each filter runs again over
        // the full list, so the deposit removed by "meghna" is found again.
        adapter.getFilter().filter("5,000");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("DEPOSIT", adapter.getItem(0).getTransactionType());

        // A null list gives an empty adapter instead of a failure.
        assertEquals(0, new TransactionAdapter(context, null).getCount());
    }

    @Test
    public void aReusedRowShowsNoneOfTheEarlierTransactionsDistributorLines() {
        TransactionAdapter adapter = new TransactionAdapter(context, List.of(
                entry("Rahman Distribution", "DEPOSIT", 5000.0, 12500.0, 7500.0, "TRX-1", "2026-12-10 09:30:00", "CREDIT"),
                plain("ADJUSTMENT", 100.0, 200.0, 100.0)));
        FrameLayout parent = new FrameLayout(context);
        // The row is first built for the distributor transaction and then passed back as
        // convertView for the plain one.
        View row = adapter.getView(0, null, parent);
        // Name, reference, time and operation come back as empty strings, so reuse must clear them
        // and not keep the deposit's text; 100.0 shows as "100.00".
        assertEquals(List.of("", "Type: ADJUSTMENT", "Amount: 100.00", "Balance: 200.00", "Previous balance: 100.00", "", "", ""),
                texts(adapter.getView(1, row, parent)));
    }

    /**
     * Builds a distributor transaction with every field a row shows; the time is given as
     * "yyyy-MM-dd HH:mm:ss" text.
     */
    private static DistributorTransactionDTO entry(String name, String type, double amount, double balance, double previous,
                                                   String ref, String time, String operation) {
        DistributorTransactionDTO dto = new DistributorTransactionDTO();
        DistributorDTO distributor = new DistributorDTO();
        distributor.setName(name);
        dto.setDistributor(distributor);
        dto.setTransactionType(type);
        dto.setAmount(amount);
        dto.setBalance(balance);
        dto.setPreviousBalance(previous);
        dto.setReferenceId(ref);
        dto.setTransactionTime(time);
        dto.setTransactionOperationType(operation);
        return dto;
    }

    /**
     * Builds a transaction with no distributor, reference, time or operation, for rows where those
     * lines stay empty.
     */
    private static TransactionDTO plain(String type, double amount, double balance, double previous) {
        TransactionDTO dto = new TransactionDTO();
        dto.setTransactionType(type);
        dto.setAmount(amount);
        dto.setBalance(balance);
        dto.setPreviousBalance(previous);
        return dto;
    }
}
