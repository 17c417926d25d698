// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.event.block;

import org.bukkit.event.Event;

/** A crafter block crafts. */
public class CrafterCraftEvent extends Event {
}
