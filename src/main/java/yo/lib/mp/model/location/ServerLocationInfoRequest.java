package yo.lib.mp.model.location;

/** A request to the location server for the info of one location id. */
public class ServerLocationInfoRequest {
    public final String locationId;
    /** Who asks (for the server's statistics). */
    public String clientItem;

    public ServerLocationInfoRequest(String locationId) {
        this.locationId = locationId;
    }
}
