package enums;

/** The kinds of user a profile can list; a DEALER user sees the dealer channel's prices. */
public enum UserType {
    DEALER
}
