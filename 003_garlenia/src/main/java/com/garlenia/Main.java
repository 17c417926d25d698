/*
 * Plug-in entry point: on enable it writes the default config.yml if absent, passes the loaded
 * config to a new MaceLimiter, and registers that object as event listener and as executor and tab
 * completer of the macelimiter command, then logs; on disable it only logs.
 */
package com.garlenia;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private MaceLimiter maceLimiter;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        FileConfiguration config = getConfig();

        maceLimiter = new MaceLimiter(this, config);
        getServer().getPluginManager().registerEvents(maceLimiter, this);

        getCommand("macelimiter").setExecutor(maceLimiter);
        getCommand("macelimiter").setTabCompleter(maceLimiter);
        
        getLogger().info("Plugin enabled.");
    }

    @Override
    public void onDisable() {
        getLogger().info("Plugin disabled.");
    }

    // Command logic is implemented in MaceLimiter class
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // maceLimiter is set only in onEnable, so this forward needs enable to have run.
        return maceLimiter.onCommand(sender, command, label, args);
    }

    /** Hands on the MaceLimiter, so that its public methods, such as getTotalMaces(), can be reached. */
    public MaceLimiter getMaceLimiter() {
        return maceLimiter;
    }
}
