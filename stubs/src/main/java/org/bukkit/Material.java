// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit;

/** The mace, and one item that is not a mace. */
public enum Material {
    MACE, DIAMOND_SWORD
}
