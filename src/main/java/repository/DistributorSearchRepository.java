/*
 * Builds one parameterized SQL query on the distributor table from an optional id list and an
 * optional filter, and reads each matching row's stored JSON back through
 * DistributorDbHelper.query. getAll and getByFilter reach find with no ids; getByIds adds the id
 * list.
 */
package repository;

import android.content.Context;

import com.dalveno.generic.dto.DistributorDTO;

import java.util.ArrayList;
import java.util.List;

import filter.DistributorFilter;

/** Reads the stored distributors, by name, narrowed by a filter's market and type. */
public class DistributorSearchRepository {

    private final DistributorDbHelper helper;

    public DistributorSearchRepository(Context context) {
        helper = new DistributorDbHelper(context);
    }

    public List<DistributorDTO> getAll() {
        return getByFilter(null);
    }

    public List<DistributorDTO> getByFilter(DistributorFilter filter) {
        return find(null, filter);
    }

    /** Those of the given distributors that the filter lets through. */
    public List<DistributorDTO> getByIds(List<Long> ids, DistributorFilter filter) {
        // An empty list returns empty here; passed on, it would make find open an IN list with no
        // placeholders.
        if (ids == null || ids.isEmpty()) return new ArrayList<>();
        return find(ids, filter);
    }

    private List<DistributorDTO> find(List<Long> ids, DistributorFilter filter) {
        // WHERE 1 = 1 lets every later condition begin with AND, whether or not an earlier one was
        // added.
        StringBuilder sql = new StringBuilder("SELECT json FROM distributor WHERE 1 = 1");
        List<String> args = new ArrayList<>();
        if (ids != null) {
            sql.append(" AND id IN (");
            // Each id gets its own placeholder and argument in order: ids 4 and 9 give "id IN (?,
            // ?)" with args "4" and "9".
            for (int i = 0; i < ids.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
                args.add(String.valueOf(ids.get(i)));
            }
            sql.append(")");
        }
        // Market and type match the market_id and type_id columns that saveDistributors writes;
        // args stay in placeholder order: ids, then market, then type.
        if (filter != null && filter.getMarket() != null) {
            sql.append(" AND market_id = ?");
            args.add(String.valueOf(filter.getMarket().getId()));
        }
        if (filter != null && filter.getDistributorType() != null) {
            sql.append(" AND type_id = ?");
            args.add(String.valueOf(filter.getDistributorType().getId()));
        }
        sql.append(" ORDER BY name");
        return helper.query(sql.toString(), args, DistributorDTO.class);
    }
}
