/*
 * Caps how many maces can ever be crafted on the server and limits enchantment levels, as a Bukkit
 * listener and /macelimiter command handler. A mace craft is always cancelled; if the total stored
 * in mace_storage.yml is below the configured cap, startRitual shows a boss bar to everyone,
 * broadcasts the crafter's coordinates and runs a repeating task that counts down and finally
 * drops a mace near the spot. The stored total goes up when a ritual starts, not when the mace
 * drops. Inventory clicks clamp enchantments to per-enchantment limits. Settings are read from a
 * nested "configs" section when it holds the key, otherwise from root keys.
 */
package com.garlenia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class MaceLimiter implements Listener, TabExecutor {

    private final Main plugin;
    private FileConfiguration config;
    /**
     * Holds the persisted "total-maces" counter, the only key this class reads or writes here.
     */
    private FileConfiguration storageConfig;
    private File storageFile;

    /**
     * Last time, in epoch milliseconds, that sendMessageWithCooldown actually delivered a message
     * to each player.
     */
    private final Map<UUID, Long> lastMessageTime = new HashMap<>();
    private static final long MESSAGE_COOLDOWN = 5000; // 5 seconds cooldown

    /**
     * Bar of the ritual in progress, or null when none runs; onPlayerJoin adds late joiners to it.
     * Only the most recently started ritual's bar is held here.
     */
    private BossBar activeBossBar = null;

    public MaceLimiter(Main plugin, FileConfiguration config) {
        this.plugin = plugin;
        this.config = config;
        // Storage is loaded here so the counter is ready before any event arrives.
        setupStorage();
    }

    /**
     * Creates the file if absent, loads it and seeds the counter to 0 when the key is missing.
     * Reload calls this again, replacing the in-memory counter with the one on disk.
     */
    private void setupStorage() {
        storageFile = new File(plugin.getDataFolder(), "mace_storage.yml");
        if (!storageFile.exists()) {
            storageFile.getParentFile().mkdirs();
            try {
                storageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        storageConfig = YamlConfiguration.loadConfiguration(storageFile);
        if (!storageConfig.contains("total-maces")) {
            storageConfig.set("total-maces", 0);
            saveStorage();
        }
    }

    private void saveStorage() {
        try {
            storageConfig.save(storageFile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Helper to safely read config supporting both flat root keys and nested "configs" section.
    private int getConfigInt(String key, int def) {
        // The nested value wins only if the section contains the key; otherwise the root key, then
        // the default, is used. Example: configs: {enabled: false} with root max-maces-overall: 3
        // reads as disabled with a cap of 3.
        if (config.isConfigurationSection("configs")) {
            ConfigurationSection sec = config.getConfigurationSection("configs");
            if (sec != null && sec.contains(key)) {
                return sec.getInt(key, def);
            }
        }
        return config.getInt(key, def);
    }

    private boolean getConfigBoolean(String key, boolean def) {
        if (config.isConfigurationSection("configs")) {
            ConfigurationSection sec = config.getConfigurationSection("configs");
            if (sec != null && sec.contains(key)) {
                return sec.getBoolean(key, def);
            }
        }
        return config.getBoolean(key, def);
    }

    // A mace is identified by its material.
    private boolean isMace(ItemStack item) {
        // A null stack counts as not a mace.
        return item != null && item.getType() == Material.MACE;
    }

    private int getMaxEnchantmentLevel(Enchantment enchantment) {
        // The key's path is upper-cased, so wind_burst looks up enchantment_limits.WIND_BURST, the
        // form reset writes. Limits are read from the root only, and an unlisted enchantment falls
        // back to its normal maximum level.
        String enchantmentName = enchantment.getKey().getKey().toUpperCase();
        return config.getInt("enchantment_limits." + enchantmentName, enchantment.getMaxLevel());
    }

    private void downgradeEnchantments(Player player, ItemStack item) {
        if (item == null) return;
        Map<Enchantment, Integer> enchantments = item.getEnchantments();
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            Enchantment enchantment = entry.getKey();
            int level = entry.getValue();
            int maxLevel = getMaxEnchantmentLevel(enchantment);
            // Only levels above the limit change: Density 7 with a limit of 5 is removed and
            // re-added at 5.
            if (level > maxLevel) {
                item.removeEnchantment(enchantment);
                item.addUnsafeEnchantment(enchantment, maxLevel);
                // Because of the cooldown, several downgrades in one click may produce only the
                // first message.
                sendMessageWithCooldown(player, ChatColor.RED + "The enchantment level for " + enchantment.getKey().getKey()
                        + " on your item has been downgraded to " + maxLevel + ".");
            }
        }
    }

    private void sendMessageWithCooldown(Player player, String message) {
        UUID playerUUID = player.getUniqueId();
        long currentTime = System.currentTimeMillis();
        // The timestamp is updated only on delivery, so suppressed messages do not extend the
        // window; attempts at 0, 3000 and 5001 ms deliver the first and third.
        if (!lastMessageTime.containsKey(playerUUID) || currentTime - lastMessageTime.get(playerUUID) > MESSAGE_COOLDOWN) {
            player.sendMessage(message);
            lastMessageTime.put(playerUUID, currentTime);
        }
    }

    private void startRitual(Player player, Location location) {
        String formattedItemName = ChatColor.LIGHT_PURPLE + "The Mace" + " - Crafting Ritual";

        BossBar bossBar = Bukkit.createBossBar(formattedItemName, BarColor.PINK, BarStyle.SOLID);
        this.activeBossBar = bossBar;
        // Players joining later are added by onPlayerJoin while activeBossBar is set.
        for (Player p : Bukkit.getOnlinePlayers()) {
            bossBar.addPlayer(p);
        }

        String worldName = location.getWorld().getName();
        // Default world folder names map to dimension labels; any other world shows its own name
        // in grey.
        String dimension = worldName.equalsIgnoreCase("world") ? ChatColor.GREEN + "Overworld" :
                (worldName.equalsIgnoreCase("world_end") || worldName.equalsIgnoreCase("world_the_end")) ? ChatColor.DARK_PURPLE + "End" :
                        (worldName.equalsIgnoreCase("world_nether") || worldName.equalsIgnoreCase("world_the_nether")) ? ChatColor.DARK_RED + "Nether" :
                                ChatColor.GRAY + worldName;

        String broadcastMessage = ChatColor.GOLD + player.getName() + " " +
                ChatColor.LIGHT_PURPLE + "has started crafting the mace at " +
                ChatColor.GOLD + location.getBlockX() + " " + location.getBlockY() + " " + location.getBlockZ() + " " +
                dimension;
        Bukkit.broadcastMessage(broadcastMessage);

        location.getWorld().playSound(location, Sound.BLOCK_END_PORTAL_SPAWN, 1, 0);

        // Counting at ritual start means a running ritual already uses up a slot, so onCraftItem
        // refuses further crafts while it is in progress.
        int totalMaces = storageConfig.getInt("total-maces", 0);
        storageConfig.set("total-maces", totalMaces + 1);
        saveStorage();

        // Measured in task runs, one per 20 ticks; the default 900 is 15 minutes.
        int ritualDuration = getConfigInt("ritual-duration", 15 * 60);

        // A one-element array lets the anonymous task change the count, since captured locals must
        // be effectively final.
        int[] timeRemaining = {ritualDuration};
        bossBar.setProgress(1);

        new BukkitRunnable() {
            @Override
            public void run() {
                // The first run happens with no delay, so with 900 it shows 899/900 at once and
                // the mace drops on the 900th run.
                timeRemaining[0]--;

                double progress = (double) timeRemaining[0] / ritualDuration;
                // Math.max keeps the bar from going below zero on the last run; the title set at
                // creation is replaced by a plain one from the first run on.
                bossBar.setProgress(Math.max(0, progress));
                bossBar.setTitle(ChatColor.GRAY + "The Mace");

                // Ring of 108 flame particles 10 blocks out at the ritual's height, redrawn each
                // run.
                double radius = 10.0;
                int steps = 108;
                for (int i = 0; i < steps; i++) {
                    double angle = 2 * Math.PI * i / steps;
                    double x = location.getX() + radius * Math.cos(angle);
                    double z = location.getZ() + radius * Math.sin(angle);
                    double y = location.getY();
                    Location particleLocation = new Location(location.getWorld(), x, y, z);
                    location.getWorld().spawnParticle(Particle.FLAME, particleLocation, 1, 0, 0, 0, 0);
                }

                // Vertical beam of 20 points spaced 3 blocks apart, reaching 57 blocks above the
                // spot.
                for (int i = 0; i < 20; i++) {
                    Location beamLocation = location.clone().add(0, i * 3, 0);
                    location.getWorld().spawnParticle(Particle.END_ROD, beamLocation, 3, 0.1, 0.1, 0.1, 0);
                }

                if (timeRemaining[0] <= 0) {
                    Bukkit.broadcastMessage(ChatColor.LIGHT_PURPLE + "The Mace" + " has been successfully crafted!");
                    Location spawnLocation = location.clone();

                    for (Player p : Bukkit.getOnlinePlayers()) {
                        p.playSound(p.getLocation(), Sound.ENTITY_WITHER_DEATH, 1, 2);
                    }

                    // (int)(random*5) is 0..4, so each offset falls in -2..2 blocks.
                    int offsetX = (int) (Math.random() * 5) - 2;
                    int offsetZ = (int) (Math.random() * 5) - 2;
                    spawnLocation.add(offsetX, 0, offsetZ);
                    // One above the highest block so the mace lands on top of the terrain at the
                    // offset column.
                    spawnLocation.setY(spawnLocation.getWorld().getHighestBlockYAt(spawnLocation) + 1);

                    location.getWorld().dropItemNaturally(spawnLocation,
                            new ItemStack(Material.MACE));

                    // Clearing the shared field stops new joiners getting the finished bar, and
                    // cancel ends the timer.
                    bossBar.removeAll();
                    activeBossBar = null;
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0, 20);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (activeBossBar != null) {
            activeBossBar.addPlayer(event.getPlayer());
        }
    }

    @EventHandler
    public void onCraftItem(CraftItemEvent event) {
        // When disabled, mace crafting goes ahead with no cap and no ritual.
        if (!getConfigBoolean("enabled", true))
            return;
        // Checks the recipe's result rather than the clicked slot.
        ItemStack resultItem = event.getRecipe().getResult();
        if (!isMace(resultItem))
            return;
        int maxMaceLimit = getConfigInt("max-maces-overall", 1);
        int currentMaceCount = storageConfig.getInt("total-maces", 0);
        // The cap defaults to 1; at or above it the craft is only cancelled, with a refusal sound
        // for a player.
        if (currentMaceCount >= maxMaceLimit) {
            if (event.getWhoClicked() instanceof Player clicker) {
                clicker.playSound(clicker.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 0);
            }
            event.setCancelled(true);
            return;
        }

        // Below the cap the normal craft is still cancelled; the mace comes only from the ritual.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        startRitual(player, player.getLocation());
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player))
            return;
        ItemStack item = event.getCurrentItem();
        ItemStack cursorItem = event.getCursor();
        // Both the clicked slot and the cursor stack are clamped, for every item type, not only
        // maces.
        if (item != null)
            downgradeEnchantments(player, item);
        if (cursorItem != null)
            downgradeEnchantments(player, cursorItem);
    }

    @EventHandler
    public void onCrafter(CrafterCraftEvent event) {
        // Every crafter block craft is cancelled, whatever its result and whether or not the
        // limiter is enabled.
        event.setCancelled(true);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("macelimiter")) return false; // Only handle /macelimiter here

        // Non-operators get a refusal but true is returned, so no usage text follows.
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You must be OP to use this command.");
            return true;
        }

        if (args.length == 0) {
            sender.sendMessage("§eMaceLimiter commands: toggle, reload, reset");
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "toggle":
                boolean enabled = getConfigBoolean("enabled", true);
                // Writes go to the nested section whenever it exists, and getConfigBoolean then
                // reads that value first, so the toggle takes effect even if the old value came
                // from the root.
                if (config.isConfigurationSection("configs")) {
                    config.getConfigurationSection("configs").set("enabled", !enabled);
                } else {
                    config.set("enabled", !enabled);
                }
                plugin.saveConfig();
                sender.sendMessage("§aMaceLimiter is now " + (!enabled ? "enabled" : "disabled") + ".");
                break;
            case "reload":
                plugin.reloadConfig();
                // Re-fetched so this class reads the reloaded configuration object rather than the
                // previous one.
                config = plugin.getConfig();
                // Also rereads the counter, picking up manual edits to mace_storage.yml.
                setupStorage();
                sender.sendMessage("§aMaceLimiter has been reloaded.");
                break;
            case "reset":
                // Reset config and mace count
                if (config.isConfigurationSection("configs")) {
                    ConfigurationSection sec = config.getConfigurationSection("configs");
                    sec.set("enabled", true);
                    sec.set("max-maces-overall", 1);
                } else {
                    config.set("enabled", true);
                    config.set("max-maces-overall", 1);
                }
                // Limits are written at the root, where getMaxEnchantmentLevel reads them.
                config.set("enchantment_limits.DENSITY", 5);
                config.set("enchantment_limits.BREACH", 4);
                config.set("enchantment_limits.WIND_BURST", 3);
                plugin.saveConfig();
                // Zeroes the counter on disk; a ritual already running still drops its mace.
                storageConfig.set("total-maces", 0);
                saveStorage();
                sender.sendMessage("§aMaceLimiter config and mace count reset.");
                break;
            default:
                sender.sendMessage("§cUnknown subcommand. Use: toggle, reload, reset");
                break;
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!command.getName().equalsIgnoreCase("macelimiter")) return null;
        List<String> completions = new ArrayList<>();
        // Only the first argument is completed, by case-insensitive prefix.
        if (args.length == 1) {
            List<String> subCommands = Arrays.asList("toggle", "reload", "reset");
            for (String sub : subCommands)
                if (sub.startsWith(args[0].toLowerCase())) completions.add(sub);
        }
        return completions;
    }

    // public API
    public int getTotalMaces() {
        // Includes rituals still in progress, since the counter rises when a ritual starts.
        return storageConfig.getInt("total-maces", 0);
    }
}
