// Stand-in for Google's AdMob SDK (com.google.android.gms.ads), which no registry here serves.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> networkExtras;
    private final List<String> testDevices;

    /**
     * The extras and test devices are kept but never read, so the npa extras change nothing here,
     * unlike AdMob's requests.
     */
    private AdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
        testDevices = builder.testDevices;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private final List<String> testDevices = new ArrayList<>();

        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            networkExtras.put(adapter, extras);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
