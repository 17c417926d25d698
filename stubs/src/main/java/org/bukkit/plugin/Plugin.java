// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.plugin;

/** What the server loads and enables. */
public interface Plugin {
}
