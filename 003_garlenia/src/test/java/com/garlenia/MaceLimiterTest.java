/*
 * JUnit tests that build a fresh Server in a temporary folder for each test, load the plug-in from
 * the test class path, keep its Main to read the in-memory count, and join alex as an operator and
 * bo without. Crafts, joins, clicks, commands and ticks come as console lines whose printed output
 * is checked; rituals begun by crafts advance only when tick lines step the server's scheduler.
 */
package com.garlenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertLinesMatch;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of 003's MaceLimiter, through Main as the stand-in server loads it, driven by console lines. */
class MaceLimiterTest {

    @TempDir
    Path folder;
    Server server;
    Main plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder.toFile(), false);
        plugin = (Main) server.load(getClass().getClassLoader());
        server.console("join alex op", "join bo");
    }

    private String file(String name) throws IOException {
        return Files.readString(folder.resolve("plugins/MaceLimiter/" + name));
    }

    private void write(String name, String text) throws IOException {
        Files.writeString(folder.resolve("plugins/MaceLimiter/" + name), text);
    }

    /**
     * Writes config.yml and reloads, asserting the reload message so later lines run with the new
     * values.
     */
    private void configure(String config) throws IOException {
        write("config.yml", config);
        assertEquals("[to alex] §aMaceLimiter has been reloaded.\n", server.console("cmd alex macelimiter reload"));
    }

    @Test
    void craftingStartsARitualThatDropsTheMaceAtItsEnd() throws Exception {
        configure("ritual-duration: 3\n");
        // The mace craft is cancelled and a ritual begins: each online player gets the bar, the
        // start is broadcast with block coordinates and dimension, and a sound plays at x and z
        // plus 0.5.
        assertEquals("[bossbar] alex sees §dThe Mace - Crafting Ritual\n[bossbar] bo sees §dThe Mace - Crafting Ritual\n"
                + "[broadcast] §6alex §dhas started crafting the mace at §60 64 0 §aOverworld\n"
                + "[sound at 0.5 64.0 0.5] BLOCK_END_PORTAL_SPAWN\n[craft] cancelled\n", server.console("craft alex mace"));
        // The mace is counted when the ritual starts, before anything drops.
        assertEquals("total-maces: 1\n", file("mace_storage.yml"));
        // After 20 ticks two of three seconds are left, shown as 0.67; each 20 ticks bring 108
        // flame and 20 end-rod particles.
        assertEquals("[bossbar] §dThe Mace - Crafting Ritual 0.67\n[bossbar] §7The Mace 0.67\n[particles] FLAME 108, END_ROD 20\n",
                server.console("tick 20"));
        // Over 40 more ticks progress falls to 0.33 and 0.00, then the end is broadcast, each
        // player hears the sound, the mace drops and the bar goes. The drop's x and z are matched
        // by pattern, accepting -1.5 to 2.5 in whole steps.
        assertLinesMatch(List.of("[bossbar] §7The Mace 0.33", "[bossbar] §7The Mace 0.00",
                "[broadcast] §dThe Mace has been successfully crafted!",
                "[sound to alex] ENTITY_WITHER_DEATH", "[sound to bo] ENTITY_WITHER_DEATH",
                "\\[drop\\] MACE at (-1|-0|0|1|2)\\.5 64\\.0 (-1|-0|0|1|2)\\.5 in world",
                "[bossbar] removed", "[particles] FLAME 216, END_ROD 40"), server.console("tick 40").lines().toList());
    }

    @Test
    void atTheLimitTheCraftIsRefusedAndWhileDisabledLeftAlone() throws Exception {
        write("mace_storage.yml", "total-maces: 1\n");
        server.console("cmd alex macelimiter reload");
        // At the limit the refusal is only a sound, and tick 20 prints nothing, so no ritual
        // started.
        assertEquals("[sound to alex] ENTITY_VILLAGER_NO\n[craft] cancelled\n[craft] alex takes DIAMOND_SWORD\n",
                server.console("craft alex mace", "craft alex diamond_sword", "tick 20"));
        assertEquals(1, plugin.getMaceLimiter().getTotalMaces());
        assertEquals("[to alex] §aMaceLimiter is now disabled.\n[craft] alex takes MACE\n",
                server.console("cmd alex macelimiter toggle", "craft alex mace", "tick 20"));
    }

    @Test
    void joinersSeeTheBarOfARunningRitualOnlyAndItRunsNineHundredSeconds() {
        // With default settings this ritual lasts 900 seconds, or 18000 ticks.
        server.console("craft alex mace");
        assertEquals("[bossbar] cy sees §dThe Mace - Crafting Ritual\n", server.console("join cy world_nether"));
        // After 9000 ticks, half the ritual, progress is 0.50, and particles at 108 flame and 20
        // end-rod per 20 ticks total 48600 and 9000.
        assertTrue(server.console("tick 9000").endsWith("[bossbar] §7The Mace 0.50\n[particles] FLAME 48600, END_ROD 9000\n"));
        assertTrue(server.console("tick 9000").contains("[bossbar] removed\n"));
        // Once the ritual has ended a joiner is shown no bar.
        assertEquals("", server.console("join dee"));
    }

    @Test
    void theBroadcastNamesTheDimension() throws Exception {
        configure("max-maces-overall: 9\n");
        for (String world : List.of("world_the_end", "world_end", "world_nether", "world_the_nether", "mining")) {
            server.console("join " + world + " " + world, "join " + world + " " + world);
        }
        // world_the_end and world_end show as End, world_nether and world_the_nether as Nether,
        // and any other world by its own name in gray.
        assertEquals(List.of("[broadcast] §6world_the_end §dhas started crafting the mace at §60 64 0 §5End",
                "[broadcast] §6world_end §dhas started crafting the mace at §60 64 0 §5End",
                "[broadcast] §6world_nether §dhas started crafting the mace at §60 64 0 §4Nether",
                "[broadcast] §6world_the_nether §dhas started crafting the mace at §60 64 0 §4Nether",
                "[broadcast] §6mining §dhas started crafting the mace at §60 64 0 §7mining"),
                server.console("craft world_the_end mace", "craft world_end mace", "craft world_nether mace", "craft world_the_nether mace",
                        "craft mining mace").lines().filter(line -> line.startsWith("[broadcast]")).toList());
    }

    @Test
    void crafterBlocksCraftNothing() {
        assertEquals("[crafter] cancelled\n[crafter] cancelled\n", server.console("crafter mace", "crafter diamond_sword"));
    }

    @Test
    void clickClampsEveryItemWithOneNoticeEveryFiveSeconds() {
        assertEquals("[to alex] §cThe enchantment level for density on your item has been downgraded to 5.\n[click] MACE breach=2 density=5\n",
                server.console("click alex mace density=9 breach=2"));
        assertEquals("[click] DIAMOND_SWORD density=5\n", server.console("click alex diamond_sword density=9"));
    }

    @Test
    void configsSectionWinsAndResetUsesIt() throws Exception {
        // The top level would disable the plug-in, allow one mace and run 900 seconds; the configs
        // section enables it, allows two and runs two seconds.
        configure("enabled: false\nmax-maces-overall: 1\nritual-duration: 900\nconfigs:\n  enabled: true\n  max-maces-overall: 2\n  ritual-duration: 2\n");
        assertTrue(server.console("craft alex mace", "craft bo mace").contains("[broadcast] §6bo §dhas started"));
        // Both two-second rituals end within 21 ticks, which a 900-second duration would not.
        assertEquals(2, server.console("tick 21").lines().filter(line -> line.equals("[bossbar] removed")).count());
        assertEquals(2, plugin.getMaceLimiter().getTotalMaces());
        assertEquals("[to alex] §aMaceLimiter config and mace count reset.\n", server.console("cmd alex macelimiter reset"));
        // Reset sets only the configs cap to 1, keeps its ritual-duration of 2, and adds the
        // example enchantment limits at top level.
        assertEquals("enabled: false\nmax-maces-overall: 1\nritual-duration: 900\nconfigs:\n  enabled: true\n  max-maces-overall: 1\n"
                + "  ritual-duration: 2\nenchantment_limits:\n  DENSITY: 5\n  BREACH: 4\n  WIND_BURST: 3\n", file("config.yml"));
        assertEquals(0, plugin.getMaceLimiter().getTotalMaces());
        // Enabled, a mace craft would be cancelled to start a ritual, so the bare craft line shows
        // the plug-in is off.
        assertEquals("[to alex] §aMaceLimiter is now disabled.\n[craft] alex takes MACE\n",
                server.console("cmd alex macelimiter toggle", "craft alex mace"));
    }

    @Test
    void commandsListAndRefuseOthersThanOperatorsAndUnknownSubcommands() throws Exception {
        String config = file("config.yml");
        assertEquals("[to alex] §eMaceLimiter commands: toggle, reload, reset\n[to bo] §cYou must be OP to use this command.\n"
                + "[to alex] §cUnknown subcommand. Use: toggle, reload, reset\n",
                server.console("cmd alex macelimiter", "cmd bo macelimiter reset", "cmd alex macelimiter fly"));
        assertEquals(config, file("config.yml"));
    }

    @Test
    void tabCompletesTheFirstArgumentOnly() {
        assertEquals("[tab] reload, reset\n[tab] toggle, reload, reset\n[tab] \n",
                server.console("tab alex macelimiter re", "tab alex macelimiter ", "tab alex macelimiter reset "));
    }
}
