/*
 * Limits how many maces a server may have by keeping a running count in mace_storage.yml in the
 * plugin's data folder and comparing it with a configured maximum. Crafting and anvil previews
 * hide a mace result once the cap is reached. A completed craft or an enchanting-table enchant on
 * a mace is cancelled at the cap, or otherwise adds to the count and saves it at once. Inventory
 * clicks clamp enchantment levels on the clicked and cursor items to configured limits. Operators
 * use the macelimiter command to toggle, reload or reset these settings.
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

import org.bukkit.ChatColor;
import org.bukkit.Material;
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
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;

public class MaceLimiter implements Listener, TabExecutor {

    private final Main plugin;
    private FileConfiguration config;
    private FileConfiguration storageConfig;
    private File storageFile;
    /**
     * Time in milliseconds of the last message each player got through sendMessageWithCooldown.
     */
    private final Map<UUID, Long> lastMessageTime = new HashMap<>();
    /**
     * 5000 ms, so a player gets at most one such message every five seconds.
     */
    private static final long MESSAGE_COOLDOWN = 5000;

    public MaceLimiter(Main plugin, FileConfiguration config) {
        this.plugin = plugin;
        this.config = config;
        // Storage is loaded here, so the count is ready before Main registers this listener.
        setupStorage();
    }

    /**
     * Creates an empty file if none exists, loads it and seeds total-maces with 0. It runs again
     * on reload, replacing storageConfig with what is on disk.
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
        // Seeds only when the key is absent, so an existing count survives.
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

    /**
     * A value inside a "configs" section wins over a top-level one. For example,
     * configs.max-maces-overall 3 and max-maces-overall 5 give 3. If the section lacks the key,
     * the top-level value is used, then def.
     */
    private int getConfigInt(String key, int def) {
        if (config.isConfigurationSection("configs")) {
            ConfigurationSection section = config.getConfigurationSection("configs");
            if (section != null && section.contains(key)) {
                return section.getInt(key, def);
            }
        }
        return config.getInt(key, def);
    }

    private boolean getConfigBoolean(String key, boolean def) {
        if (config.isConfigurationSection("configs")) {
            ConfigurationSection section = config.getConfigurationSection("configs");
            if (section != null && section.contains(key)) {
                return section.getBoolean(key, def);
            }
        }
        return config.getBoolean(key, def);
    }

    private boolean isMace(ItemStack item) {
        return item != null && item.getType() == Material.MACE;
    }

    /**
     * The path comes from the enchantment's key, so minecraft:wind_burst reads
     * enchantment_limits.WIND_BURST. This is top-level only, and falls back to the vanilla maximum
     * level.
     */
    private int getMaxEnchantmentLevel(Enchantment enchantment) {
        String enchantmentName = enchantment.getKey().getKey().toUpperCase();
        return config.getInt("enchantment_limits." + enchantmentName, enchantment.getMaxLevel());
    }

    /**
     * Applies to any item, not only maces. Removing and re-adding as unsafe sets the exact capped
     * level, so Breach 5 with a limit of 4 becomes Breach 4.
     */
    private void downgradeEnchantments(Player player, ItemStack item) {
        if (item == null) return;
        Map<Enchantment, Integer> enchantments = item.getEnchantments();
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            Enchantment enchantment = entry.getKey();
            int level = entry.getValue();
            int maxLevel = getMaxEnchantmentLevel(enchantment);
            if (level > maxLevel) {
                item.removeEnchantment(enchantment);
                item.addUnsafeEnchantment(enchantment, maxLevel);
                sendMessageWithCooldown(player, ChatColor.RED + "The enchantment level for " + enchantment.getKey().getKey() + " on your item has been downgraded to " + maxLevel + ".");
            }
        }
    }

    /**
     * A message inside the cooldown is dropped, not queued, and the timestamp moves only when one
     * is sent. Sent at t=0, a try at t=3000 or t=5000 is dropped and one at t=5001 goes out.
     */
    private void sendMessageWithCooldown(Player player, String message) {
        UUID playerUUID = player.getUniqueId();
        long currentTime = System.currentTimeMillis();
        if (!lastMessageTime.containsKey(playerUUID) || currentTime - lastMessageTime.get(playerUUID) > MESSAGE_COOLDOWN) {
            player.sendMessage(message);
            lastMessageTime.put(playerUUID, currentTime);
        }
    }

    @EventHandler
    public void onEnchantItem(EnchantItemEvent event) {
        ItemStack item = event.getItem();
        if (!isMace(item)) {
            return;
        }
        int maxMaces = getConfigInt("max-maces-overall", 1);
        int totalMaces = storageConfig.getInt("total-maces", 0);
        // With a maximum of 1 and a count of 1, enchanting is refused.
        if (totalMaces >= maxMaces) {
            Player player = event.getEnchanter();
            player.sendMessage("The server has reached the maximum number of maces allowed.");
            event.setCancelled(true);
            return;
        }
        // Saved at once so the count survives a restart.
        storageConfig.set("total-maces", totalMaces + 1);
        saveStorage();
    }

    @EventHandler
    public void onPrepareItemCraft(PrepareItemCraftEvent event) {
        if (!getConfigBoolean("enabled", true)) {
            return;
        }
        // No recipe matches the current crafting grid
        if (event.getRecipe() == null) {
            return;
        }
        ItemStack result = event.getRecipe().getResult();
        if (!isMace(result)) {
            return;
        }
        int maxMaces = getConfigInt("max-maces-overall", 1);
        int totalMaces = storageConfig.getInt("total-maces", 0);
        if (totalMaces >= maxMaces) {
            // Emptying the output slot leaves nothing to take; counting happens later in
            // onCraftItem.
            event.getInventory().setResult(null);
        }
    }

    /**
     * Stops the craft itself when it would pass the cap and otherwise counts the crafted maces. A
     * shift-click takes as many as the smallest ingredient stack in the grid allows.
     */
    @EventHandler
    public void onCraftItem(CraftItemEvent event) {
        if (!getConfigBoolean("enabled", true)) {
            return;
        }
        ItemStack item = event.getRecipe().getResult();
        if (!isMace(item)) {
            return;
        }
        int maxMaces = getConfigInt("max-maces-overall", 1);
        int totalMaces = storageConfig.getInt("total-maces", 0);
        // With ingredient stacks of 3 and 2, a shift-click counts 2.
        int crafted = !event.isShiftClick() ? 1 : Arrays.stream(event.getInventory().getMatrix())
                .filter(i -> i != null).mapToInt(ItemStack::getAmount).min().orElse(1);
        // Strictly greater, so a craft that exactly reaches the cap is allowed. With count 0 and
        // cap 1, a single craft passes, but a shift-click counting 2 is cancelled entirely.
        if (totalMaces + crafted > maxMaces) {
            if (event.getWhoClicked() instanceof Player player) {
                player.sendMessage("The server has reached the maximum number of maces allowed.");
            }
            event.setCancelled(true);
            return;
        }
        storageConfig.set("total-maces", totalMaces + crafted);
        saveStorage();
    }

    @EventHandler
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        if (!getConfigBoolean("enabled", true)) {
            return;
        }
        ItemStack result = event.getResult();
        if (!isMace(result)) {
            return;
        }
        int maxMaces = getConfigInt("max-maces-overall", 1);
        int totalMaces = storageConfig.getInt("total-maces", 0);
        // Any anvil result that is a mace is cleared at the cap, including work on an existing
        // mace.
        if (totalMaces >= maxMaces) {
            event.setResult(null);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Both the clicked slot and the cursor are checked, so an item is clamped whichever way it
        // is picked up or placed.
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        ItemStack currentItem = event.getCurrentItem();
        ItemStack cursorItem = event.getCursor();
        if (currentItem != null) {
            downgradeEnchantments(player, currentItem);
        }
        if (cursorItem != null) {
            downgradeEnchantments(player, cursorItem);
        }
    }

    // Command and tab completion logic
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false for other names leaves them to Bukkit's usage handling.
        if (!command.getName().equalsIgnoreCase("macelimiter")) return false;
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You must be OP to use this command.");
            return true;
        }
        if (args.length == 0) {
            sender.sendMessage("§eMaceLimiter commands: toggle, reload, reset");
            return true;
        }
        // Lowercased, so "TOGGLE" works too.
        switch (args[0].toLowerCase()) {
            case "toggle":
                // Toggle flips the value getConfigBoolean reads, written where reset writes it.
                boolean enabled = getConfigBoolean("enabled", true);
                if (config.isConfigurationSection("configs")) {
                    config.getConfigurationSection("configs").set("enabled", !enabled);
                } else {
                    config.set("enabled", !enabled);
                }
                plugin.saveConfig();
                // Reports the new state, which is the negation of the value read before.
                sender.sendMessage("§aMaceLimiter is now " + (!enabled ? "enabled" : "disabled") + ".");
                break;
            case "reload":
                // reloadConfig rereads config.yml into a new object, so the config field must be
                // fetched again or it would stay stale. setupStorage also reloads the count from
                // disk.
                plugin.reloadConfig();
                this.config = plugin.getConfig();
                setupStorage();
                sender.sendMessage("§aMaceLimiter plugin fully reloaded.");
                break;
            case "reset":
                // Writes where getConfigInt and getConfigBoolean read, so the reset values take
                // effect.
                if (config.isConfigurationSection("configs")) {
                    ConfigurationSection section = config.getConfigurationSection("configs");
                    section.set("enabled", true);
                    section.set("max-maces-overall", 1);
                } else {
                    config.set("enabled", true);
                    config.set("max-maces-overall", 1);
                }
                // Limits are written at top level because getMaxEnchantmentLevel reads only there.
                config.set("enchantment_limits.DENSITY", 5);
                config.set("enchantment_limits.BREACH", 4);
                config.set("enchantment_limits.WIND_BURST", 3);
                plugin.saveConfig();
                // The mace count returns to zero, so new maces may be made again.
                storageConfig.set("total-maces", 0);
                saveStorage();
                sender.sendMessage("§aMaceLimiter config and mace count reset. Example values applied.");
                break;
            default:
                sender.sendMessage("§cUnknown subcommand. Use: toggle, reload, reset");
        }
        return true;
    }

    /**
     * Completes only the first argument by case-insensitive prefix, so "re" gives reload and
     * reset. Other positions get an empty list.
     */
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!command.getName().equalsIgnoreCase("macelimiter")) return null;
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            List<String> sub = Arrays.asList("toggle", "reload", "reset");
            for (String s : sub) {
                if (s.startsWith(args[0].toLowerCase())) {
                    completions.add(s);
                }
            }
        }
        return completions;
    }
}
