package app.host;

import java.util.Collections;
import java.util.Map;

/**
 * Where remote settings come from. This build fetches none, so the remote config keeps its
 * defaults.
 */
public class RemoteConfigSource {
    /** The fetched values, by name. */
    public Map<String, String> fetch() {
        return Collections.emptyMap();
    }
}
