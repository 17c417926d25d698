// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.entity;

/** What clicks in an inventory or takes a craft. */
public abstract class HumanEntity {
}
