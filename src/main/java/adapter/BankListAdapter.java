/*
 * Lists banks with the name as the first line and the short name as the second. join turns a null
 * or blank short name into an empty line.
 */
package adapter;

import android.content.Context;

import com.dalveno.generic.dto.BankDTO;

import java.util.List;

/** Banks: name and short name; searchable on both. */
public class BankListAdapter extends SearchableListAdapter<BankDTO> {

    public BankListAdapter(Context context, List<BankDTO> banks) {
        super(context, banks);
    }

    @Override
    protected String getTitle(BankDTO bank) {
        return bank.getName();
    }

    @Override
    protected String getSubtitle(BankDTO bank) {
        return join(bank.getShortName());
    }
}
