package n1;

/** Optional parts of the product that a user's profile switches on. */
public enum FeatureType {
    CAMPAIGN
}
