// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.event;

/** Base of the events; holds the cancelled flag that the server reads after the handlers ran. */
public abstract class Event {

    /**
     * Every event can be cancelled here, unlike in Bukkit.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
