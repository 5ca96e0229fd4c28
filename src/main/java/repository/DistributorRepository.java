package repository;

import android.content.Context;

import com.dalveno.generic.dto.CustomerDTO;
import com.dalveno.generic.dto.DistributorDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads the stored distributors by the customers they serve. */
public class DistributorRepository {

    private final DistributorDbHelper helper;

    public DistributorRepository(Context context) {
        helper = new DistributorDbHelper(context);
    }

    /** The distributors that serve the customer; none for a customer without an id. */
    public List<DistributorDTO> getByCustomer(CustomerDTO customer) {
        if (customer == null || customer.getId() == null) return new ArrayList<>();
        return helper.query("SELECT d.json FROM distributor d JOIN customer_distributor c ON c.distributor_id = d.id"
                + " WHERE c.customer_id = ? ORDER BY d.name", Collections.singletonList(String.valueOf(customer.getId())), DistributorDTO.class);
    }

    /** The stored distributor with this id, or null. */
    public DistributorDTO findById(Long id) {
        if (id == null) return null;
        List<DistributorDTO> found = helper.query("SELECT json FROM distributor WHERE id = ?", Collections.singletonList(String.valueOf(id)), DistributorDTO.class);
        return found.isEmpty() ? null : found.get(0);
    }
}
