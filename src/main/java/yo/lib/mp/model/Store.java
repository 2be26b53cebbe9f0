package yo.lib.mp.model;

/** The store this build is distributed through. */
public enum Store {
    PLAY_STORE,
    BETA,
    HUAWEI,
    AMAZON
}
