/*
 * An immutable holder of one ad unit id; ConfigLoader.getAdUnit creates a new one for each lookup.
 */
package config;

/**
 * One ad unit id from the remote config.
 */
public class AdUnit {
    private final String id;

    public AdUnit(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
