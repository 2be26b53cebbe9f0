package yo.lib.mp.model.landscape;

import android.net.Uri;

/**
 * Landscape addresses of the landscape server. A landscape page is ".../l/<id>"; a comment link
 * adds the fragment "#commento-<n>". The server address is a setting.
 */
public class LandscapeServer {
    /** The landscape server's address. */
    public static String url = "http://127.0.0.1:8089";

    public static boolean isLandscapeUrl(String uriString) {
        Uri uri = Uri.parse(uriString);
        Uri server = Uri.parse(url);
        String path = uri.getPath();
        return server.getAuthority() != null && server.getAuthority().equals(uri.getAuthority())
                && path != null && path.contains("/l/");
    }

    public static boolean isLandscapeCommentoUrl(String uriString) {
        String fragment = Uri.parse(uriString).getFragment();
        return isLandscapeUrl(uriString) && fragment != null && fragment.startsWith("commento-");
    }

    /** The thumbnail of a remote (photo) landscape, by its short id (the page's last segment). */
    public static String resolvePhotoThumbnailUrl(String shortId) {
        return url + "/l/" + shortId + "/thumbnail.jpg";
    }
}
