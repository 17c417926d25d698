// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit;

public final class NamespacedKey {

    private final String key;

    /**
     * Bukkit's constructors also take a namespace or a plug-in.
     */
    public NamespacedKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
