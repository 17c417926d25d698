// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** A player standing at x 0.5, y 64, z 0.5 of a world; what reaches the player is printed by the server. */
public class Player extends HumanEntity implements CommandSender {

    private final String name;
    private final boolean op;
    private final World world;
    private final UUID uniqueId;

    public Player(String name, boolean op, World world) {
        this.name = name;
        this.op = op;
        this.world = world;
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    /**
     * Always the same spot, unlike Bukkit, which gives the player's current location.
     */
    public Location getLocation() {
        return new Location(world, 0.5, 64, 0.5);
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[to " + name + "] " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[sound to " + name + "] " + sound);
    }
}
