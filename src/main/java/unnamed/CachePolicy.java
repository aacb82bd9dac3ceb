package unnamed;

public enum CachePolicy {
    NONE
}
