/*
 * Builds the search criteria and sends the project-demand call through BasePresenter.send under
 * KEY, taking the answer's content out of its data. setFilter must come before execute for the
 * date range to apply.
 */
package c5;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;

import api.ClaimResponseListener;
import base.BasePresenter;
import filter.DateRangeFilter;
import helper.ApiClientProvider;
import services.ProjectDemandService;
import utils.DateUtils;

/** Fetches the project demands dated within the filter's range; the listener gets them under KEY. */
public class ProjectDemandFetchTask extends BasePresenter {

    /**
     * Derived from the class name's hash, which lets a listener shared by several loaders tell
     * this result apart.
     */
    public static final Integer KEY = ProjectDemandFetchTask.class.getName().hashCode();

    private DateRangeFilter filter;

    public ProjectDemandFetchTask(Context context, ClaimResponseListener listener) {
        super(context, listener);
    }

    public void setFilter(DateRangeFilter filter) {
        this.filter = filter;
    }

    public void execute() {
        SearchCriteriaDTO criteria = new SearchCriteriaDTO();
        // With no filter, no dates are set and the criteria go out empty.
        if (filter != null) {
            criteria.setFromDate(DateUtils.formatApiDate(filter.getFromDate()));
            criteria.setToDate(DateUtils.formatApiDate(filter.getToDate()));
        }
        // Both the data and its content pass through required before they reach the listener.
        send(ApiClientProvider.get(context).create(ProjectDemandService.class).getProjectDemands(criteria), KEY, true,
                body -> required(required(body.getData()).getContent()));
    }
}
