package yo.lib.mp.model;

/** The app's edition, fixed at start by the host. */
public enum Edition {
    FREE,
    UNLIMITED
}
