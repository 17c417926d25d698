// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.event;

public interface Listener {
}
