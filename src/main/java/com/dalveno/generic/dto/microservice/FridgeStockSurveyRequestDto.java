package com.dalveno.generic.dto.microservice;

import java.io.Serializable;

/** A fridge stock survey as the app sends it; the scanner builds its products. */
public class FridgeStockSurveyRequestDto {

    /**
     * One scanned unit in a fridge: what its survey barcode says (product code, serial, volume,
     * expiry and manufacture dates, batch) and the local product it was matched to.
     */
    public static class StockSurveyProduct implements Serializable {

        private Long productId;
        private String productName;
        private String productCode;
        private Double tradePrice;
        private String serial;
        private String volume;
        private String expDate;
        private String mfDate;
        private String batch;

        public StockSurveyProduct(String productCode, String serial, String volume, String expDate, String mfDate, String batch) {
            this.productCode = productCode;
            this.serial = serial;
            this.volume = volume;
            this.expDate = expDate;
            this.mfDate = mfDate;
            this.batch = batch;
        }

        public Long getProductId() {
            return productId;
        }

        public void setProductId(Long productId) {
            this.productId = productId;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public void setTradePrice(Double tradePrice) {
            this.tradePrice = tradePrice;
        }

        public String getSerial() {
            return serial;
        }

        public String getVolume() {
            return volume;
        }

        public String getExpDate() {
            return expDate;
        }

        public String getMfDate() {
            return mfDate;
        }

        public String getBatch() {
            return batch;
        }
    }
}
