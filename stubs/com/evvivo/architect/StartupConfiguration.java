package com.evvivo.architect;

/*
   Stand-in for the AR SDK's StartupConfiguration (the SDK is a renderer that can't be had here).
   It holds the licence key and the feature flags; it checks no key.
 */
public class StartupConfiguration {
    public final String key;
    public final int features;

    public StartupConfiguration(String key, int features) {
        this.key = key;
        this.features = features;
    }
}
