/*
 * Supplies each distributor row's title and subtitle text to SearchableListAdapter, which draws
 * and filters the rows from these two strings.
 */
package presentation;

import android.content.Context;

import com.dalveno.generic.dto.DistributorDTO;

import java.util.List;

import adapter.SearchableListAdapter;

/** Distributors: name, then code, mobile and market; searchable on all of them. */
public class DistributorAdapter extends SearchableListAdapter<DistributorDTO> {

    public DistributorAdapter(Context context, List<DistributorDTO> distributors) {
        super(context, distributors);
    }

    @Override
    protected String getTitle(DistributorDTO distributor) {
        return distributor.getName();
    }

    @Override
    protected String getSubtitle(DistributorDTO distributor) {
        // The market check keeps a distributor without a market from throwing here; its missing
        // market goes to join as a null part, next to the code and mobile.
        return join(distributor.getCode(), distributor.getMobile(),
                distributor.getMarket() == null ? null : distributor.getMarket().getMarketName());
    }
}
