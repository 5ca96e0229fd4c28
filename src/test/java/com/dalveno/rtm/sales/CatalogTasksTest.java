/*
 * Runs three catalog loaders and checks what reaches the listener, matching each result by its
 * request key and reading the names from its typed data list. The second test puts an expired
 * token in preferences to show two different failure paths: the product line task delivers an
 * ApiError, while the tour type task delivers nothing and shows a notice once a new token has been
 * fetched.
 */
package com.dalveno.rtm.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.dto.TourTypeDTO;
import com.dalveno.generic.dto.microservice.ProductLineDto;
import com.dalveno.generic.dto.microservice.ProjectOwnerTypeDto;
import com.dalveno.rtm.support.PresenterTestBase;
import com.dalveno.rtm.support.Screens;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import api.ApiError;
import api.ApiResult;
import app.catalog.ProductLineTask;
import app.catalog.TourTypeTask;
import auth.TokenHelper;
import siteowner.SiteOwnerTypePresenter;
import utils.PreferenceUtils;

public class CatalogTasksTest extends PresenterTestBase {

    @Test
    public void productLinesTourTypesAndSiteOwnerTypesComeFromTheStore() {
        new ProductLineTask(host, listener).loadProductLines(new SearchCriteriaDTO());
        ApiResult lines = next();
        // The key ties this result to the product line task rather than to any other request.
        assertEquals(ProductLineTask.requestCode, lines.getKey());
        // Names come back in the order the store holds them.
        assertEquals(List.of("Beverages", "Snacks", "Personal Care"),
                ((List<ProductLineDto>) lines.getData()).stream().map(ProductLineDto::getName).collect(Collectors.toList()));

        // only the active tour types, and the loaded flag is kept
        new TourTypeTask(host, listener).load();
        ApiResult tourTypes = next();
        assertEquals(TourTypeTask.requestCode, tourTypes.getKey());
        assertEquals(List.of("Market Visit", "Distributor Audit"),
                ((List<TourTypeDTO>) tourTypes.getData()).stream().map(TourTypeDTO::getName).collect(Collectors.toList()));
        // The flag is stored in preferences as the string "true", not as a boolean.
        assertEquals("true", PreferenceUtils.getString(context, "tour_type_loaded", null));

        new SiteOwnerTypePresenter(host, listener).load();
        ApiResult owners = next();
        assertEquals(SiteOwnerTypePresenter.requestId, owners.getKey());
        assertEquals(List.of("Owner", "Contractor", "Engineer"),
                ((List<ProjectOwnerTypeDto>) owners.getData()).stream().map(ProjectOwnerTypeDto::getName).collect(Collectors.toList()));
    }

    @Test
    public void anExpiredSessionSendsApiErrorOrShowsTheRenewalNotice() {
        // The token is overwritten in preferences directly, so the next request carries a value
        // the server rejects.
        PreferenceUtils.putString(context, TokenHelper.KEY_TOKEN, "expired");
        new ProductLineTask(host, listener).loadProductLines(new SearchCriteriaDTO());
        assertTrue(next().getData() instanceof ApiError);
        // the renewed token arrives after the error; wait for it before expiring the session again
        await(() -> !"expired".equals(TokenHelper.getToken(context)));

        // the tour type task answers a 401 with a notice only, after a new token is fetched
        PreferenceUtils.putString(context, TokenHelper.KEY_TOKEN, "expired");
        new TourTypeTask(host, listener).load();
        await(() -> Screens.dialogShown("Your session was renewed. Please try again."));
        // The single result is the earlier ApiError; the tour type task added none for its 401.
        assertEquals(1, results.size());
    }
}
