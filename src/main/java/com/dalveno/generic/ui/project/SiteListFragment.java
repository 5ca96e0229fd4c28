/*
 * Supplies the generic SearchablePickerActivity with everything specific to project sites. That
 * covers the screen layout and its empty view, the row layout and how a row is filled, and the
 * request that fetches the sites. It also sets how the list is taken out of the response, which
 * texts are searched, and the key under which the chosen site is returned.
 */
package com.dalveno.generic.ui.project;

import android.view.View;
import android.widget.TextView;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.ContentListResponse;
import com.dalveno.rtm.R;

import java.util.List;

import base.SearchablePickerActivity;
import helper.ApiClientProvider;
import retrofit2.Call;
import service.SiteService;
import showDetailProducts.ProjectEntry;
import utils.UiUtils;

/**
 * The project sites, searchable by name, code or address; a tap returns the site to the caller
 * under PROJECT_DETAILS_KEY. Its caller starts it as an activity (the sample requisition form, TYPE 0).
 */
public class SiteListFragment extends SearchablePickerActivity<ProjectEntry, ContentListResponse<ProjectEntry>> {

    public static final String PROJECT_DETAILS_KEY = "PROJECT_DETAILS_KEY";

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_site_list);
    }

    @Override
    protected int getEmptyViewId() {
        return R.id.tv_site_list_empty;
    }

    @Override
    protected int getRowLayoutId() {
        return R.layout.listitem_site;
    }

    @Override
    protected Call<ContentListResponse<ProjectEntry>> createListCall(SearchCriteriaDTO criteria) {
        // The search criteria come from the base class and are passed straight to the site
        // service.
        return ApiClientProvider.get(this).create(SiteService.class).getSites(criteria);
    }

    @Override
    protected List<ProjectEntry> getContent(ContentListResponse<ProjectEntry> body) {
        // Returns null when the response has no data, leaving the empty case to the base class.
        return body.getData() == null ? null : body.getData().getContent();
    }

    @Override
    protected String getListName() {
        return "Site list";
    }

    @Override
    protected String[] getSearchTexts(ProjectEntry site) {
        // The three texts the base class searches for each site; a null among them is passed on as
        // it is.
        return new String[]{site.getName(), site.getCode(), site.getAddress()};
    }

    @Override
    protected void bindRow(View row, ProjectEntry site) {
        ((TextView) row.findViewById(R.id.tv_site_name)).setText(UiUtils.getDisplayText(this, site.getName()));
        ((TextView) row.findViewById(R.id.tv_site_code)).setText(UiUtils.getDisplayText(this, site.getCode()));
        ((TextView) row.findViewById(R.id.tv_site_address)).setText(UiUtils.getDisplayText(this, site.getAddress()));
    }

    @Override
    protected String getResultKey() {
        // Callers read the chosen ProjectEntry back under this key.
        return PROJECT_DETAILS_KEY;
    }
}
