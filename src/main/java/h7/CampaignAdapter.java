/*
 * Fills the title and subtitle hooks of SearchableListAdapter for CampaignDTO rows, keeping the
 * context only to format the subtitle from a string resource.
 */
package h7;

import android.content.Context;

import com.dalveno.generic.dto.CampaignDTO;
import com.dalveno.rtm.R;

import java.util.List;

import adapter.SearchableListAdapter;

/** Campaigns: name, then the dates they run; searchable on both. */
public class CampaignAdapter extends SearchableListAdapter<CampaignDTO> {

    private final Context context;

    public CampaignAdapter(Context context, List<CampaignDTO> campaigns) {
        super(context, campaigns);
        this.context = context;
    }

    @Override
    protected String getTitle(CampaignDTO campaign) {
        return campaign.getName();
    }

    @Override
    protected String getSubtitle(CampaignDTO campaign) {
        // The valid-from and valid-to values go to getString as format arguments, in that order,
        // so the resource's placeholders must expect them that way round.
        return context.getString(R.string.campaign_runs, campaign.getValidFrom(), campaign.getValidTo());
    }
}
