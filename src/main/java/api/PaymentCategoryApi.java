package api;

import com.dalveno.generic.dto.PaymentCategoryDTO;
import com.dalveno.generic.response.ContentListResponse;

import retrofit2.Call;
import retrofit2.http.GET;

/** The categories that payments are booked under. */
public interface PaymentCategoryApi {

    @GET("payment-category/list")
    Call<ContentListResponse<PaymentCategoryDTO>> getPaymentCategories();
}
