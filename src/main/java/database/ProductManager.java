/*
 * Keeps products in the AppDatabase product table, one row per id, with the Gson JSON of the whole
 * DTO beside the lookup columns. Writes go through update, which also pushes a new ProductEntity
 * into any LiveData that observe handed out for that id. Reads rebuild DTOs from the JSON column.
 * One instance is shared per database object.
 */
package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalveno.generic.dto.ProductDTO;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import entity.ProductEntity;

/**
 * The local product store: products as the server last sent them, one row each. Screens that
 * observe a product are told when a newer copy is stored.
 */
public class ProductManager {

    private static ProductManager instance;

    private final AppDatabase database;
    private final Gson gson = new Gson();
    /**
     * Holds one LiveData per product id, created on the first observe of that id and kept for the
     * life of this instance.
     */
    private final Map<Long, MutableLiveData<ProductEntity>> observed = new HashMap<>();

    private ProductManager(AppDatabase database) {
        this.database = database;
    }

    public static synchronized ProductManager getInstance(AppDatabase database) {
        // Passing a different AppDatabase replaces the instance, so LiveData from the earlier
        // instance get no updates made through the new one.
        if (instance == null || instance.database != database) instance = new ProductManager(database);
        return instance;
    }

    /** Stores the product, replacing the stored copy with the same id. */
    public void update(ProductDTO product) {
        // The row needs an id as its primary key, so a product without one is skipped silently.
        if (product == null || product.getId() == null) return;
        ContentValues values = new ContentValues();
        values.put("id", product.getId());
        values.put("code", product.getCode());
        values.put("name", product.getName());
        values.put("product_line_id", product.getProductLineId());
        values.put("data", gson.toJson(product));
        // CONFLICT_REPLACE drops any old row with the same id before inserting, so saving id 7
        // twice leaves one row for 7.
        database.getWritableDatabase().insertWithOnConflict(AppDatabase.TABLE_PRODUCT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        MutableLiveData<ProductEntity> live = observed.get(product.getId());
        // LiveData.setValue must run on the main thread, so update has to be called there whenever
        // this id is observed.
        if (live != null) live.setValue(new ProductEntity(product));
    }

    public void saveAll(List<ProductDTO> products) {
        if (products == null) return;
        for (ProductDTO product : products) update(product);
    }

    /** The stored products in name order. */
    public List<ProductDTO> getAll() {
        List<ProductDTO> list = new ArrayList<>();
        try (Cursor cursor = database.getReadableDatabase().query(AppDatabase.TABLE_PRODUCT, new String[]{"data"},
                null, null, null, null, "name")) {
            while (cursor.moveToNext()) list.add(gson.fromJson(cursor.getString(0), ProductDTO.class));
        }
        return list;
    }

    public ProductDTO getProduct(Long id) {
        if (id == null) return null;
        try (Cursor cursor = database.getReadableDatabase().query(AppDatabase.TABLE_PRODUCT, new String[]{"data"},
                "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), ProductDTO.class) : null;
        }
    }

    /** The stored product with this code, or null. */
    public ProductDTO getProductByCode(String code) {
        if (code == null) return null;
        try (Cursor cursor = database.getReadableDatabase().query(AppDatabase.TABLE_PRODUCT, new String[]{"data"},
                "code = ?", new String[]{code}, null, null, null)) {
            return cursor.moveToFirst() ? gson.fromJson(cursor.getString(0), ProductDTO.class) : null;
        }
    }

    /** The stored product with this id, kept up to date as newer copies are stored. */
    public LiveData<ProductEntity> observe(Long id) {
        MutableLiveData<ProductEntity> live = new MutableLiveData<>();
        // A null id gets an empty LiveData that is never registered, so it never receives a value.
        if (id == null) return live;
        // Repeat calls for one id return the same LiveData, and the object made above is
        // discarded.
        if (observed.containsKey(id)) return observed.get(id);
        ProductDTO product = getProduct(id);
        // With no stored product, the LiveData starts empty and gets its first value when update
        // stores this id.
        if (product != null) live.setValue(new ProductEntity(product));
        observed.put(id, live);
        return live;
    }
}
