package common;


/**
 * Access to the host's load: whether it has finished, and a way to wait for it.
 */
public interface HostLoader {
    boolean isLoaded();

    void load(Runnable callback);
}
