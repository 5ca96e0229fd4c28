package enums;

/** What an uploaded attachment belongs to; the server files it under this name. */
public enum UploadTarget {
    PRODUCT_RETURN,
    CUSTOMER_VISIT,
    DISTRIBUTOR_VISIT,
    PROJECT_VISIT,
    FRIDGE,
    PROFILE_PICTURE,
    RETAILER_RETURN,
    SERVICE_INCOME;
}
