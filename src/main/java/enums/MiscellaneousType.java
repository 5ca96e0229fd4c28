package enums;

/** What a miscellaneous target is set on. */
public enum MiscellaneousType {
    PRODUCT_BRAND,
    PRODUCT_GROUP,
    PRODUCT_TYPE
}
