// Stand-in for the maker's ads registry: holds the provider set at start-up.
package ads;

/**
 * Process-wide ad provider, set by the host at start-up.
 */
public class Ads {
    public static AdProvider provider;
}
