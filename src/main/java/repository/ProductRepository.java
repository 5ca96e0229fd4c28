package repository;

import android.content.Context;

import com.dalveno.generic.DalveNoApplication;
import com.dalveno.generic.dto.ProductDTO;

import database.ProductManager;

/** Saves products that a screen fetched into the local product store, and finds them there by code. */
public class ProductRepository {

    private final ProductManager manager;

    public ProductRepository(Context context) {
        manager = ProductManager.getInstance(((DalveNoApplication) context.getApplicationContext()).getDatabase());
    }

    public void save(ProductDTO product) {
        manager.update(product);
    }

    public ProductDTO getProductByCode(String code) {
        return manager.getProductByCode(code);
    }
}
