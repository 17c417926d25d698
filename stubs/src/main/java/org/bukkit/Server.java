// Stand-in for a Minecraft server, the host that loads MaceLimiter; not the real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.block.CrafterCraftEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads plug-ins from their plugin.yml, hands them events, commands and ticks from console lines, and
 * prints what players and the world would show. Started as {@code java -jar stubs.jar <plug-in jar>...}.
 */
public class Server {

    private static final class Task {
        final BukkitRunnable runnable;
        final long period;
        long next;

        Task(BukkitRunnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    final Map<String, Player> players = new LinkedHashMap<>();
    final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);
    private final Map<String, World> worlds = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final StringBuilder printed = new StringBuilder();
    private final File folder;
    private final boolean echo;
    private long currentTick;

    private final CommandSender console = new CommandSender() {
        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            print("[to console] " + message);
        }
    };

    /** A server in that folder; with echo, what it prints goes to standard output as well. */
    public Server(File folder, boolean echo) {
        this.folder = folder;
        this.echo = echo;
        // Each new Server replaces the static one, whereas Bukkit.setServer refuses to set a
        // second server.
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), true);
        for (String jar : args) {
            server.load(new URLClassLoader(new URL[] {new File(jar).toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.console(line);
        }
        server.console("stop");
    }

    /** Loads the plug-in whose plugin.yml the class loader holds: creates its main class and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        // Only name, main and commands are read from plugin.yml; Bukkit's loader also requires a
        // version and calls onLoad before onEnable, while this load calls only onEnable.
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        Map<?, ?> commands = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        plugin.init(this, name, new File(folder, "plugins/" + name), commands.keySet().stream().map(String::valueOf).collect(Collectors.toSet()));
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void print(String line) {
        printed.append(line).append('\n');
        if (echo) {
            System.out.println(line);
        }
    }

    public void schedule(BukkitRunnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, currentTick + Math.max(1, delay), Math.max(1, period)));
    }

    /** Runs console lines (see README) and returns what was printed since the last call. */
    public String console(String... lines) {
        for (String line : lines) {
            handle(line);
        }
        String shown = printed.toString();
        printed.setLength(0);
        return shown;
    }

    private void handle(String line) {
        String[] words = line.stripLeading().split(" +", -1);
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "join" -> {
                    boolean op = words.length > 2 && words[2].equals("op");
                    String world = words.length > (op ? 3 : 2) ? words[op ? 3 : 2] : "world";
                    Player player = new Player(words[1], op, worlds.computeIfAbsent(world, World::new));
                    players.put(words[1], player);
                    pluginManager.callEvent(new PlayerJoinEvent(player));
                }
                case "cmd", "tab" -> {
                    CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                    PluginCommand command = plugins.stream().map(p -> p.getCommand(words[2])).filter(c -> c != null).findFirst()
                            .orElseThrow(() -> new IllegalArgumentException("unknown command " + words[2]));
                    String[] args = Arrays.copyOfRange(words, 3, words.length);
                    if (words[0].equals("cmd")) {
                        command.execute(sender, words[2], args);
                    } else {
                        List<String> completions = command.tabComplete(sender, words[2], args);
                        print("[tab] " + (completions == null ? "" : String.join(", ", completions)));
                    }
                }
                case "prepare" -> {
                    Recipe recipe = words[2].equals("none") ? null : recipe(words[2]);
                    CraftingInventory inventory = new CraftingInventory();
                    inventory.setResult(recipe == null ? null : recipe.getResult());
                    pluginManager.callEvent(new PrepareItemCraftEvent(recipe, inventory));
                    print("[prepare] result: " + type(inventory.getResult()));
                }
                case "craft" -> {
                    // "shift N": the grid holds N heavy cores and N breeze rods, and a shift-click takes N results.
                    boolean shift = words.length > 4 && words[3].equals("shift");
                    int amount = shift ? Integer.parseInt(words[4]) : 1;
                    ItemStack[] matrix = new ItemStack[9];
                    matrix[4] = new ItemStack(Material.HEAVY_CORE, amount);
                    matrix[7] = new ItemStack(Material.BREEZE_ROD, amount);
                    CraftItemEvent event = new CraftItemEvent(recipe(words[2]), player(words[1]), new CraftingInventory(matrix), shift);
                    print("[craft] " + (pluginManager.callEvent(event).isCancelled()
                            ? "cancelled" : words[1] + " takes " + item(words[2]).getType() + (shift ? " x" + amount : "")));
                }
                case "enchant" -> print("[enchant] " + (pluginManager.callEvent(new EnchantItemEvent(player(words[1]), item(words[2]))).isCancelled()
                        ? "cancelled" : "done"));
                case "anvil" -> print("[anvil] result: " + type(pluginManager.callEvent(new PrepareAnvilEvent(item(words[2]))).getResult()));
                case "click" -> {
                    ItemStack item = item(words[2]);
                    for (int i = 3; i < words.length; i++) {
                        String[] enchantment = words[i].split("=");
                        item.addUnsafeEnchantment(Enchantment.getByKey(enchantment[0]), Integer.parseInt(enchantment[1]));
                    }
                    pluginManager.callEvent(new InventoryClickEvent(player(words[1]), item, null));
                    print("[click] " + item.getType() + item.getEnchantments().entrySet().stream()
                            .map(e -> " " + e.getKey().getKey().getKey() + "=" + e.getValue()).sorted().collect(Collectors.joining()));
                }
                case "crafter" -> {
                    item(words[1]);
                    print("[crafter] " + (pluginManager.callEvent(new CrafterCraftEvent()).isCancelled() ? "cancelled" : "crafted"));
                }
                case "tick" -> tick(Integer.parseInt(words[1]));
                // Plug-ins are disabled in load order, whereas Bukkit's plugin manager disables
                // them in reverse order.
                case "stop" -> plugins.forEach(JavaPlugin::onDisable);
                default -> throw new IllegalArgumentException("unknown line: " + line);
            }
        } catch (RuntimeException e) {
            print("[error] " + e);
        }
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (!task.runnable.isCancelled() && task.next <= currentTick) {
                    task.next += task.period;
                    task.runnable.run();
                }
            }
            tasks.removeIf(task -> task.runnable.isCancelled());
        }
        if (!particles.isEmpty()) {
            print("[particles] " + particles.entrySet().stream().map(e -> e.getKey() + " " + e.getValue()).collect(Collectors.joining(", ")));
            particles.clear();
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " has not joined");
        }
        return player;
    }

    private static ItemStack item(String material) {
        return new ItemStack(Material.valueOf(material.toUpperCase()));
    }

    private static Recipe recipe(String material) {
        ItemStack result = item(material);
        return () -> result;
    }

    private static String type(ItemStack item) {
        return item == null ? "none" : item.getType().toString();
    }
}
