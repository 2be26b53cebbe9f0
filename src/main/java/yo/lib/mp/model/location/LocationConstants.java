package yo.lib.mp.model.location;

import java.util.Arrays;
import java.util.List;

/** Country facts used by location features. */
public class LocationConstants {
    private static final List<String> RADAR_COUNTRIES = Arrays.asList(
            "gb", "ie", "fr", "de", "nl", "be", "lu", "ch", "at", "it", "es", "pt", "dk", "no", "se", "fi", "pl", "cz");

    /** Countries the radar map covers besides the US. */
    public static boolean isForecaRadarCountry(String countryId) {
        return countryId != null && RADAR_COUNTRIES.contains(countryId);
    }
}
