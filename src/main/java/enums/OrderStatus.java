package enums;

/** States of an order's invoice that the order and invoice details screens check; the name is what the server sends. */
public enum OrderStatus {
    CREATED,
    PARTIALLY_DELIVERED
}
