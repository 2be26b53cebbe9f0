package yo.lib.mp.model;

/** Holds the ad owners the host creates for the free edition; readers cast to the owner type. */
public class YoAdvertisingModel {
    public Object gdprController;
    public Object rewardedVideoOwner;
    public Object interstitialOwner;
    public Object nativeSplashOwner;

    public Object getNativeSplashOwner() {
        return nativeSplashOwner;
    }
}
