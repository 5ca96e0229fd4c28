package repository;

import android.content.Context;

import com.dalveno.generic.dto.DistributorTypeDTO;

import java.util.ArrayList;
import java.util.List;

/** Reads the stored distributor types, by name. */
public class DistributorTypeRepository {

    private final DistributorDbHelper helper;

    public DistributorTypeRepository(Context context) {
        helper = new DistributorDbHelper(context);
    }

    /** A list the caller may change. */
    public List<DistributorTypeDTO> getAll() {
        return helper.query("SELECT json FROM distributor_type ORDER BY name", new ArrayList<>(), DistributorTypeDTO.class);
    }
}
