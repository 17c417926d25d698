// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.enchantments;

import java.util.List;

import org.bukkit.NamespacedKey;

/** The mace's enchantments, each with its key and vanilla maximum level. */
public class Enchantment {

    public static final Enchantment DENSITY = new Enchantment("density", 5);
    public static final Enchantment BREACH = new Enchantment("breach", 4);
    public static final Enchantment WIND_BURST = new Enchantment("wind_burst", 3);

    private final NamespacedKey key;
    private final int maxLevel;

    private Enchantment(String key, int maxLevel) {
        this.key = new NamespacedKey(key);
        this.maxLevel = maxLevel;
    }

    public NamespacedKey getKey() {
        return key;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** For the server's console: the enchantment with this key. */
    public static Enchantment getByKey(String key) {
        // Unknown keys throw here; Bukkit's getByKey takes a NamespacedKey and gives null.
        return List.of(DENSITY, BREACH, WIND_BURST).stream().filter(e -> e.key.getKey().equals(key)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("unknown enchantment " + key));
    }
}
