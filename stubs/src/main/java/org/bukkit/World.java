// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit;

import java.util.Locale;

import org.bukkit.inventory.ItemStack;

/** A flat world whose highest block is at y 63; what happens in it is printed by the server. */
public class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.server.print("[sound at " + at(location) + "] " + sound);
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        Bukkit.server.particles.merge(particle, 1, Integer::sum);
    }

    /**
     * Always 63 in this stub; Bukkit returns the world's actual highest block there.
     */
    public int getHighestBlockYAt(Location location) {
        return 63;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.server.print("[drop] " + item.getType() + " at " + at(location) + " in " + name);
    }

    private static String at(Location location) {
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", location.getX(), location.getY(), location.getZ());
    }
}
