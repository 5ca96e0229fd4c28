package onReceiveResponse;

/** The kinds of business entity a user may be given access to. */
public enum EntityType {
    DISTRIBUTOR,
    CUSTOMER,
    PROJECT
}
