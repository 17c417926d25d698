// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** A task that the server's scheduler runs by ticks until it is cancelled. */
public abstract class BukkitRunnable implements Runnable {

    private boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns nothing here; Bukkit returns the scheduled BukkitTask.
     */
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        Bukkit.getServer().schedule(this, delay, period);
    }
}
