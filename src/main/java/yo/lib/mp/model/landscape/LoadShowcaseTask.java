package yo.lib.mp.model.landscape;

/** Showcase loading facts the host sets at start. */
public class LoadShowcaseTask {
    /** The version that introduced the showcase. */
    public static int ourShowcaseIntroductionVersionCode;
    /** The version this app was first installed with. */
    public static int ourInstallVersionCode = -1;
}
