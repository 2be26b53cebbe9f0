package platform;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

/** Turns a file path into a shareable content Uri. */
public interface UriProvider {
    Task<Uri> getUriAsync(String path);
}
