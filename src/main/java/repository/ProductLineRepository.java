package repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalveno.generic.dto.ProductLineDTO;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** The device's copy of the product lines, as the server last sent them (DistributorSync fills it). */
public class ProductLineRepository {

    private static final String KEY = "product_lines";
    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;

    public ProductLineRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("product_lines", Context.MODE_PRIVATE);
    }

    /** Replaces the stored product lines with these (any record with an id and a name). */
    public void save(List<?> productLines) {
        preferences.edit().putString(KEY, GSON.toJson(productLines)).apply();
    }

    /** The stored product lines with these ids, in the stored order. */
    public List<ProductLineDTO> findByIds(List<Long> ids) {
        List<ProductLineDTO> found = new ArrayList<>();
        List<ProductLineDTO> all = GSON.fromJson(preferences.getString(KEY, "[]"), new TypeToken<List<ProductLineDTO>>() { }.getType());
        for (ProductLineDTO productLine : all) {
            if (ids != null && ids.contains(productLine.getId())) found.add(productLine);
        }
        return found;
    }
}
