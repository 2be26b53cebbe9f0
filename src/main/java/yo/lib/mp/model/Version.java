package yo.lib.mp.model;

/** Build version flags. */
public class Version {
    /** True for a release build; the host sets it at start. */
    public static boolean RELEASE = false;
}
