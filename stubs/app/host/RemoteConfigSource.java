// Stand-in for the remote settings service: answers no values, so the defaults hold.
package app.host;

import java.util.Collections;
import java.util.Map;

/**
 * Where remote settings come from. This build fetches none, so the remote config keeps its
 * defaults.
 */
public class RemoteConfigSource {
    /** The fetched values, by name; fresh: none kept from an earlier fetch (this keeps none). */
    public Map<String, String> fetch(boolean fresh) {
        return Collections.emptyMap();
    }
}
