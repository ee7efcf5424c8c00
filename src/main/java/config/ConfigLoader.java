/*
 * Fetches the config over HTTP on the calling thread, so Android callers must run it off the main
 * thread. A successful parse returns a RemoteConfig of the four flags and replaces the stored
 * ad_units object that getAdUnit reads later. Until one load succeeds, every lookup gives null.
 */
package config;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Downloads the remote config, a JSON object:
 * {"admob": true, "admob_interstitial": true, "facebook": true, "facebook_interstitial": true,
 * "ad_units": {"admob_inter_AgreementActivity": "...", ...}}
 */
public class ConfigLoader {
    private final String url;
    /**
     * This starts empty rather than null, so getAdUnit works before any load and returns null
     * then.
     */
    private JSONObject adUnits = new JSONObject();

    public ConfigLoader(String url) {
        this.url = url;
    }

    /**
     * Fetches and parses the config. Returns null when the download fails or the body is not a
     * config; the ad units of the last loaded config are kept then.
     */
    public RemoteConfig loadConfig() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each give up after 10 seconds; a timeout lands in the catch
            // and yields null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // HttpURLConnection's getInputStream throws for statuses of 400 and above, so an error
            // page also ends in the catch.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // The body is decoded as UTF-8 whatever charset the response declares.
            JSONObject json = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
            RemoteConfig config = new RemoteConfig(json.getBoolean("admob"), json.getBoolean("admob_interstitial"),
                    json.getBoolean("facebook"), json.getBoolean("facebook_interstitial"));
            // This is reached only after all four getBoolean calls succeed, and it is assigned
            // only if ad_units parses too, so a body that fails, such as {"admob": true}, leaves
            // the previous units in place.
            adUnits = json.getJSONObject("ad_units");
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The unit stored under key in the last loaded config, or null when there is none.
     */
    public AdUnit getAdUnit(String key) {
        // With a null fallback, a missing key gives null; a value that is not a string, such as a
        // number, comes back as its text.
        String id = adUnits.optString(key, null);
        return id == null ? null : new AdUnit(id);
    }
}
