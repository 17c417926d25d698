/*
 * Caps how many maces can be crafted across the whole server, keeps the running total in
 * mace_storage.yml in the plugin data folder, lowers over-limit enchantments on clicked items, and
 * offers an operator command. Crafting passes through two events: the preview handler blanks the
 * result once the stored total has reached the limit, and the craft handler checks again with the
 * real quantity, then either cancels the craft or adds to the total and saves it. Settings are
 * read from a "configs" section when it holds the key, and from the root otherwise. The toggle and
 * reset subcommands write into that section when it exists.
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
import org.bukkit.Sound;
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
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.ItemStack;

public class MaceLimiter implements Listener, TabExecutor {

    private final Main plugin;
    private FileConfiguration config;
    private FileConfiguration storageConfig;
    private File storageFile;

    /**
     * Holds the last time, in epoch milliseconds, that each player was sent a cooldown-limited
     * message. Only sendMessageWithCooldown reads or writes it.
     */
    private final Map<UUID, Long> lastMessageTime = new HashMap<>();
    private static final long MESSAGE_COOLDOWN = 5000; // 5 seconds cooldown

    public MaceLimiter(Main plugin, FileConfiguration config) {
        this.plugin = plugin;
        this.config = config;
        setupStorage();
    }

    /**
     * Creates the file and its parent folders when absent, then loads it. A missing total-maces
     * key is seeded with 0 and saved at once. A creation failure is only printed, and loading
     * still runs. Both the constructor and the reload subcommand call this, so a reload rereads
     * the count from disk.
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

    /**
     * Uses the "configs" section only when it exists and contains the key, and otherwise falls
     * back to the root. For example, with configs.max-maces-overall set to 3 and a root
     * max-maces-overall of 5 the result is 3, and with neither present it is def.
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
     * The key is the enchantment key without its namespace, upper-cased, so density becomes
     * enchantment_limits.DENSITY. Without that entry, the enchantment's own maximum level is the
     * limit.
     */
    private int getMaxEnchantmentLevel(Enchantment enchantment) {
        String enchantmentName = enchantment.getKey().getKey().toUpperCase();
        return config.getInt("enchantment_limits." + enchantmentName, enchantment.getMaxLevel());
    }

    /**
     * Each enchantment above its limit is removed and re-added at the limit with
     * addUnsafeEnchantment, which accepts levels outside the normal range. Any item type is
     * affected, not only maces. For example, Breach 6 with a limit of 4 becomes Breach 4.
     */
    private void downgradeEnchantments(Player player, ItemStack item) {
        if (item != null) {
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
    }

    /**
     * Sends the message only when the player has no entry yet or more than MESSAGE_COOLDOWN ms
     * have passed since the last message sent. A suppressed message does not restart the timer.
     */
    private void sendMessageWithCooldown(Player player, String message) {
        UUID playerUUID = player.getUniqueId();
        long currentTime = System.currentTimeMillis();

        if (!lastMessageTime.containsKey(playerUUID) || (currentTime - lastMessageTime.get(playerUUID)) > MESSAGE_COOLDOWN) {
            player.sendMessage(message);
            lastMessageTime.put(playerUUID, currentTime);
        }
    }

    @EventHandler
    public void onPrepareItemCraft(PrepareItemCraftEvent event) {
        if (!getConfigBoolean("enabled", true)) return;
        // The recipe is null when the grid matches nothing. Otherwise a limit of 1 with a total of
        // 1 gives 1 >= 1, so the result slot stays empty.
        if (event.getRecipe() == null) return;

        ItemStack result = event.getRecipe().getResult();
        if (isMace(result)) {
            int maxMaces = getConfigInt("max-maces-overall", 1);
            int totalMaces = storageConfig.getInt("total-maces", 0);

            if (totalMaces >= maxMaces) {
                event.getInventory().setResult(null);
            }
        }
    }

    @EventHandler
    public void onCraftItem(CraftItemEvent event) {
        if (!getConfigBoolean("enabled", true)) return;

        ItemStack item = event.getRecipe().getResult();
        if (isMace(item)) {
            int maxMaces = getConfigInt("max-maces-overall", 1);
            int totalMaces = storageConfig.getInt("total-maces", 0);
            // A shift-click takes as many maces as the smallest ingredient stack in the grid allows.
            int crafted = !event.isShiftClick() ? 1 : Arrays.stream(event.getInventory().getMatrix())
                    .filter(i -> i != null).mapToInt(ItemStack::getAmount).min().orElse(1);

            // The check uses > with the amount about to be made. With a total of 0, a limit of 1
            // and a shift-click worth 2, 0+2 > 1 cancels the whole craft rather than allowing one
            // mace.
            if (totalMaces + crafted > maxMaces) {
                if (event.getWhoClicked() instanceof Player player) {
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 0);
                    player.sendMessage(ChatColor.RED + "You have reached the maximum number of maces allowed (" + maxMaces + ").");
                }
                event.setCancelled(true);
            } else {
                // The new total is saved to disk right away, before any feedback is sent.
                storageConfig.set("total-maces", totalMaces + crafted);
                saveStorage();

                if (event.getWhoClicked() instanceof Player player) {
                    // MAGIC shows the characters after it as constantly changing glyphs, so the
                    // crafter sees a scrambled run as long as their name instead of the name
                    // itself.
                    String obfuscated = ChatColor.MAGIC + "X".repeat(player.getName().length()) + ChatColor.RESET;
                    String message = obfuscated + ChatColor.RED + " has crafted the mace!";
                    player.sendMessage(message);
                    player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 1);
                }
            }
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            ItemStack currentItem = event.getCurrentItem();
            ItemStack cursorItem = event.getCursor();

            if (currentItem != null) {
                downgradeEnchantments(player, currentItem);
            }

            if (cursorItem != null) {
                downgradeEnchantments(player, cursorItem);
            }
        }
    }

    @EventHandler
    public void onCrafter(CrafterCraftEvent event) {
        // Cancels every crafter block craft whatever the recipe or enabled flag, so automated
        // crafting cannot make items outside the count kept in onCraftItem.
        event.setCancelled(true);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false for other command names lets Bukkit show the usage text. The operator
        // check runs before any subcommand is handled.
        if (!command.getName().equalsIgnoreCase("macelimiter")) return false;
        if (!sender.isOp()) {
            sender.sendMessage(ChatColor.RED + "You must be OP to use this command.");
            return true;
        }
        if (args.length == 0) {
            sender.sendMessage("§eMaceLimiter commands: toggle, reload, reset");
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "toggle" -> {
                // Flips the value that is currently in effect. It writes into the configs section
                // when that section exists, so the next read finds it there.
                boolean enabled = getConfigBoolean("enabled", true);
                if (config.isConfigurationSection("configs")) {
                    config.getConfigurationSection("configs").set("enabled", !enabled);
                } else {
                    config.set("enabled", !enabled);
                }
                plugin.saveConfig();
                sender.sendMessage("§aMaceLimiter is now " + (!enabled ? "enabled" : "disabled") + ".");
            }
            case "reload" -> {
                // The config reference is replaced because reloadConfig makes getConfig return a
                // new object, and the old reference would keep the earlier values.
                plugin.reloadConfig();
                config = plugin.getConfig();
                setupStorage();
                sender.sendMessage("§aMaceLimiter plugin fully reloaded.");
            }
            case "reset" -> {
                if (config.isConfigurationSection("configs")) {
                    ConfigurationSection section = config.getConfigurationSection("configs");
                    section.set("enabled", true);
                    section.set("max-maces-overall", 1);
                } else {
                    config.set("enabled", true);
                    config.set("max-maces-overall", 1);
                }
                // The enchantment limits are written at the root because getMaxEnchantmentLevel
                // reads only there, not from the configs section.
                config.set("enchantment_limits.DENSITY", 5);
                config.set("enchantment_limits.BREACH", 4);
                config.set("enchantment_limits.WIND_BURST", 3);
                plugin.saveConfig();
                // Setting the global count to zero allows maces to be crafted again up to the
                // limit.
                storageConfig.set("total-maces", 0);
                saveStorage();
                sender.sendMessage("§aMaceLimiter config and mace count reset. Example values applied.");
            }
            default -> sender.sendMessage("§cUnknown subcommand. Use: toggle, reload, reset");
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is completed, by prefix-matching the lower-cased input against
        // the three subcommands. Later arguments get an empty list.
        if (!command.getName().equalsIgnoreCase("macelimiter")) return null;
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            List<String> sub = Arrays.asList("toggle", "reload", "reset");
            for (String s : sub) {
                if (s.startsWith(args[0].toLowerCase())) completions.add(s);
            }
        }
        return completions;
    }

    /**
     * Reads the in-memory count, which matches the file because every change to it is saved
     * immediately.
     */
    public int getTotalMaces() {
        return storageConfig.getInt("total-maces", 0);
    }
}
