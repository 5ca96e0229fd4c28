/*
 * Feeds SearchableListAdapter with a title and a joined subtitle for each bank account.
 */
package f7;

import android.content.Context;

import com.dalveno.generic.dto.BankAccountDTO;

import java.util.List;

import adapter.SearchableListAdapter;

/** Bank accounts: account name, then number, bank and branch; searchable on all of them. */
public class BankAccountAdapter extends SearchableListAdapter<BankAccountDTO> {

    public BankAccountAdapter(Context context, List<? extends BankAccountDTO> bankAccounts) {
        super(context, bankAccounts);
    }

    @Override
    protected String getTitle(BankAccountDTO account) {
        return account.getAccountName();
    }

    @Override
    protected String getSubtitle(BankAccountDTO account) {
        // The bank is checked for null first, so an account without a bank passes null to join
        // instead of throwing.
        return join(account.getAccountNumber(), account.getBank() == null ? null : account.getBank().getName(), account.getBranchName());
    }
}
