package p1;

import com.dalveno.generic.dto.microservice.FridgeStockSurveyRequestDto.StockSurveyProduct;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/** What the survey scanner hands back: the confirmed serials by product id, and each serial's scanned product. */
public class ScannedSerialsResult implements Serializable {

    private final Map<Long, Set<String>> productSerials;
    private final Map<String, StockSurveyProduct> serialProducts;

    public ScannedSerialsResult(Map<Long, Set<String>> productSerials, Map<String, StockSurveyProduct> serialProducts) {
        this.productSerials = productSerials;
        this.serialProducts = serialProducts;
    }

    public Map<Long, Set<String>> getProductSerials() {
        return productSerials;
    }

    public Map<String, StockSurveyProduct> getSerialProducts() {
        return serialProducts;
    }
}
