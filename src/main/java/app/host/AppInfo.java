package app.host;

/**
 * Who the app is: its package and version, as the platform layer reports them.
 */
public class AppInfo {
    public final String packageName;
    public final String versionName;
    public final int versionCode;

    public AppInfo(String packageName, String versionName, int versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }
}
