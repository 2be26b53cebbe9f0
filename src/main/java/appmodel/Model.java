package appmodel;

/** Build facts of the app model. */
public class Model {
    /** True in a build made for automated tests. */
    public static boolean isTestBuild = false;
}
