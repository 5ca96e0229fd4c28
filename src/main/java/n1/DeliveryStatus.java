package n1;

/** Where a delivery challan stands: sent and on its way, received, or cancelled. */
public enum DeliveryStatus {
    IN_PROGRESS,
    DELIVERED,
    CANCELED
}
