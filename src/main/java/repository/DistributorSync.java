/*
 * Starts three separate asynchronous Retrofit calls: distributors and distributor types through
 * the main client, product lines through the microservice client. Each callback stores its list
 * only when the body, its data and its content are all present, writing distributors and types to
 * DistributorDbHelper and product lines to ProductLineRepository. The calls finish in no set
 * order, so one store can be renewed while another still holds its earlier data.
 */
package repository;

import android.content.Context;

import com.dalveno.generic.dto.SearchCriteriaDTO;
import com.dalveno.generic.response.DistributorListResponse;
import com.dalveno.generic.response.DistributorTypeListResponse;

import com.dalveno.generic.response.ProductLineListResponse;

import api.DistributorApi;
import helper.ApiClientProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import services.ProductLineService;

/**
 * Fills the device's distributor store from the server: every distributor (with the customers
 * each serves) and every distributor type; and the product lines (ProductLineRepository). HomeActivity runs it once the user is signed in. A
 * failed fetch leaves the store as it was (and does not renew the session: the screens do that).
 */
public class DistributorSync {

    public static void sync(Context context) {
        // The application context is used because the callbacks run after sync returns and can
        // outlive the calling screen.
        Context appContext = context.getApplicationContext();
        DistributorApi api = ApiClientProvider.get(appContext).create(DistributorApi.class);
        // Sent with a SearchCriteriaDTO on which no field is set.
        api.getDistributorList(new SearchCriteriaDTO()).enqueue(new Callback<DistributorListResponse>() {
            @Override
            public void onResponse(Call<DistributorListResponse> call, Response<DistributorListResponse> response) {
                DistributorListResponse body = response.body();
                // Retrofit gives no body for an error status, and a body missing data or content
                // is skipped too, so the table is not cleared.
                if (body != null && body.getData() != null && body.getData().getContent() != null) {
                    // saveDistributors deletes and reinserts in one transaction, replacing every
                    // distributor row and customer link.
                    new DistributorDbHelper(appContext).saveDistributors(body.getData().getContent());
                }
            }

            @Override
            public void onFailure(Call<DistributorListResponse> call, Throwable t) {
                // A network failure is only printed; no retry follows.
                t.printStackTrace();
            }
        });
        api.getDistributorTypeList(new SearchCriteriaDTO()).enqueue(new Callback<DistributorTypeListResponse>() {
            @Override
            public void onResponse(Call<DistributorTypeListResponse> call, Response<DistributorTypeListResponse> response) {
                DistributorTypeListResponse body = response.body();
                if (body != null && body.getData() != null && body.getData().getContent() != null) {
                    // Replaces the whole type table the same way, in one transaction.
                    new DistributorDbHelper(appContext).saveDistributorTypes(body.getData().getContent());
                }
            }

            @Override
            public void onFailure(Call<DistributorTypeListResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
            // Product lines come through the microservice client and are kept in
            // SharedPreferences, not in the distributor database.
            ApiClientProvider.getMicroserviceClient(appContext).create(ProductLineService.class).getProductLineList().enqueue(new Callback<ProductLineListResponse>() {
            @Override
            public void onResponse(Call<ProductLineListResponse> call, Response<ProductLineListResponse> response) {
                ProductLineListResponse body = response.body();
                if (body != null && body.getData() != null && body.getData().getContent() != null) {
                    // Overwrites the stored JSON list as a whole.
                    new ProductLineRepository(appContext).save(body.getData().getContent());
                }
            }

            @Override
            public void onFailure(Call<ProductLineListResponse> call, Throwable t) {
                // As with the other calls, the failure is only printed.
                t.printStackTrace();
            }
        });
    }
}
