package d2;

import com.dalveno.generic.dto.microservice.FridgeStockSurveyRequestDto.StockSurveyProduct;

/**
 * Reads a fridge survey barcode: six fields separated by "|", in the order product code, serial,
 * volume, expiry date, manufacture date, batch (for example "BEV-001|S-1|250ml|2027-01-31|2026-11-01|B7").
 * Each field is trimmed; a text of another shape gives null.
 */
public class FridgeStockSurveyParser {

    public static StockSurveyProduct parse(String text) {
        if (text == null) return null;
        String[] fields = text.split("\\|", -1);
        if (fields.length != 6) return null;
        for (int i = 0; i < fields.length; i++) fields[i] = fields[i].trim();
        return new StockSurveyProduct(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5]);
    }
}
