// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit;

/** The mace, one item that is not a mace, and the mace's two ingredients. */
public enum Material {
    MACE, DIAMOND_SWORD, HEAVY_CORE, BREEZE_ROD
}
