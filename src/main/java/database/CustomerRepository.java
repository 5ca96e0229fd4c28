package database;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalveno.generic.dto.CustomerDTO;
import com.google.gson.Gson;

/**
 * The device's local copy of customers, kept by id (as JSON in the app's private preferences):
 * the customer list stores what it loads, and screens read a customer back by id.
 */
public class CustomerRepository {

    private static final String STORE = "customers";
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public CustomerRepository(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    public void update(CustomerDTO customer) {
        if (customer == null || customer.getId() == null) return;
        preferences.edit().putString(String.valueOf(customer.getId()), gson.toJson(customer)).apply();
    }

    public CustomerDTO findById(Long id) {
        if (id == null) return null;
        String json = preferences.getString(String.valueOf(id), null);
        return json == null ? null : gson.fromJson(json, CustomerDTO.class);
    }
}
