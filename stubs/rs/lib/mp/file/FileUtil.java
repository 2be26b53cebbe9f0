// Stand-in for the maker's rs.lib file helpers: tells image MIME types and image Uris.
package rs.lib.mp.file;

import android.net.Uri;

import java.util.Locale;

/** File type helpers. */
public final class FileUtil {
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "webp", "gif", "bmp", "heic", "heif"};

    private FileUtil() {
    }

    public static boolean isImageMimeType(String mimeType) {
        return mimeType != null && mimeType.toLowerCase(Locale.ROOT).startsWith("image/");
    }

    /** Whether the Uri's last path segment ends with an image file extension. */
    public static boolean isImageUri(Uri uri) {
        String name = uri.getLastPathSegment();
        if (name == null) return false;
        int dot = name.lastIndexOf('.');
        if (dot < 0) return false;
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
        for (String e : IMAGE_EXTENSIONS) {
            if (e.equals(ext)) return true;
        }
        return false;
    }
}
