package stocklist;

import com.dalveno.generic.dto.microservice.ProductLineDto;

/** What the stock list is narrowed to: a brand (product line), or all when none. */
public class StockFilterCriteria {

    private ProductLineDto brand;

    public ProductLineDto getBrand() {
        return brand;
    }

    public void setBrand(ProductLineDto brand) {
        this.brand = brand;
    }
}
