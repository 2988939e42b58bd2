/*
 * Keys for stored integer settings; each uses its constant name as key and defaults to 1.
 */
package com.alroria.videostatus.ads;

public enum ConfigKey {
    ADS(1),
    Counter(1);

    private int defaultValue;

    ConfigKey(int defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return name();
    }

    public int getDefaultValue() {
        return defaultValue;
    }

}
