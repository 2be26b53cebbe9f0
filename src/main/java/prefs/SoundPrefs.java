package prefs;

/** Sound settings. */
public class SoundPrefs {

    /** Volume from 0 to 1. */
    public static float getVolume() {
        return PrefStore.getFloat("sound_volume", 0.5f);
    }
}
