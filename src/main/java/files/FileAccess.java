package files;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * File access of the app: whether a file Uri can be read.
 */
public class FileAccess {
    private final Context context;

    public FileAccess(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** A file Uri is readable when its file exists and may be read; other Uris through the resolver. */
    public static boolean canRead(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            return path != null && new File(path).canRead();
        }
        try {
            context.getContentResolver().openInputStream(uri).close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
