package yo.lib.mp.model;

import java.util.HashMap;

import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementKt;
import rs.lib.mp.event.Signal;
import yo.lib.mp.model.server.LicenseServer;

/**
 * Licence state. The edition the host sets decides it; a free edition stays free unless the
 * licence server confirms a licence, and the server stand-in never does. There is no trial.
 */
public class LicenseManager {
    /** Days of forecast a free user sees. */
    public static final int FREE_LIMITED_DAYS = 3;

    public final Signal<Object> onChange = new Signal<>();
    /** Set by the host from the billing manager; not consulted for the licence. */
    public Object billingModel;
    private boolean confirmed;

    /** Asks the licence server once; a change is dispatched on onChange. */
    public void start() {
        boolean value = LicenseServer.confirm(YoModel.edition.name());
        if (value != confirmed) {
            confirmed = value;
            onChange.dispatch(null);
        }
    }

    public boolean isUnlimited() {
        return YoModel.edition == Edition.UNLIMITED || confirmed;
    }

    public boolean isFree() {
        return !isUnlimited();
    }

    public boolean isTrial() {
        return false;
    }

    public boolean isSubscriptionPowered() {
        return false;
    }

    /** Forecast days a free user sees; -1 when unlimited. */
    public int getLimitedDaysCount() {
        return isFree() ? FREE_LIMITED_DAYS : -1;
    }

    public boolean allNativeLandscapesAllowed() {
        return isUnlimited();
    }

    /** Writes the licence state into the given map (the "license" part of the options). */
    public void writeJson(HashMap<String, JsonElement> map) {
        map.put("edition", JsonElementKt.JsonPrimitive(YoModel.edition.name()));
        map.put("confirmed", JsonElementKt.JsonPrimitive(confirmed));
    }
}
