package repository;

import android.content.Context;

import com.dalveno.generic.dto.DistributorDTO;

import java.util.Collections;
import java.util.List;

/** The stored distributors that primary (distributor) orders and requisitions are made for: the active ones. */
public class PrimaryDistributorRepository {

    private final DistributorDbHelper helper;

    public PrimaryDistributorRepository(Context context) {
        helper = new DistributorDbHelper(context);
    }

    public List<DistributorDTO> getPrimaryDistributors() {
        return helper.query("SELECT json FROM distributor WHERE active = ? ORDER BY name", Collections.singletonList("1"), DistributorDTO.class);
    }
}
