/*
 * JUnit tests that build a fresh Server over a temporary folder for each test, load the plug-in
 * from the test class path, keep the loaded Main so the in-memory count can be compared with
 * mace_storage.yml, and join alex as an operator and bo without. Each test feeds console lines and
 * checks the printed text, which console returns and clears per call.
 */
package com.garlenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of 002's MaceLimiter, through Main as the stand-in server loads it, driven by console lines. */
class MaceLimiterTest {

    /**
     * Full output of a mace craft allowed below the limit: a message and a sound to alex, then the
     * craft itself.
     */
    private static final String CRAFTED = "[to alex] §kXXXX§r§c has crafted the mace!\n[sound to alex] UI_TOAST_CHALLENGE_COMPLETE\n[craft] alex takes MACE\n";
    /**
     * Output of a refused craft; the bracketed number is the limit, 1 under the default config.
     */
    private static final String REFUSED = "[sound to alex] ENTITY_VILLAGER_NO\n[to alex] §cYou have reached the maximum number of maces allowed (1).\n[craft] cancelled\n";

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

    @Test
    void previewHidesTheMaceAtTheLimitOnly() {
        assertEquals("[prepare] result: MACE\n", server.console("prepare alex mace"));
        server.console("craft alex mace");
        // At the limit of 1 only a mace result is cleared; no recipe stays none and the sword is
        // untouched.
        assertEquals("[prepare] result: none\n[prepare] result: none\n[prepare] result: DIAMOND_SWORD\n",
                server.console("prepare alex mace", "prepare alex none", "prepare alex diamond_sword"));
        server.console("cmd alex macelimiter toggle");
        // Once disabled, the preview keeps the mace even though the count is still 1.
        assertEquals("[prepare] result: MACE\n", server.console("prepare alex mace"));
    }

    @Test
    void craftingCountsAndAnnouncesBelowTheLimitAndRefusesAtIt() throws Exception {
        // A shift-click that would make two maces passes the limit of one.
        assertEquals(REFUSED, server.console("craft alex mace shift 2"));
        assertEquals(CRAFTED, server.console("craft alex mace"));
        assertEquals("total-maces: 1\n", file("mace_storage.yml"));
        assertEquals(REFUSED + "[craft] alex takes DIAMOND_SWORD\n", server.console("craft alex mace", "craft alex diamond_sword"));
        assertEquals(1, plugin.getMaceLimiter().getTotalMaces());
    }

    @Test
    void whileDisabledCraftingIsNeitherCountedNorCancelledUntilReset() throws Exception {
        assertEquals("[to alex] §aMaceLimiter is now disabled.\n", server.console("cmd alex macelimiter toggle"));
        // Two crafts while disabled pass beyond the limit of 1, and the file shows neither was
        // counted.
        assertEquals("[craft] alex takes MACE\n[craft] alex takes MACE\n", server.console("craft alex mace", "craft alex mace"));
        assertEquals("total-maces: 0\n", file("mace_storage.yml"));
        server.console("cmd alex macelimiter reset");
        assertTrue(file("config.yml").startsWith("enabled: true\nmax-maces-overall: 1\n"));
    }

    @Test
    void crafterBlocksCraftNothing() {
        // Server's crafter line only checks that the material name exists and sends an event
        // without the item, so both lines expect the same cancellation.
        assertEquals("[crafter] cancelled\n[crafter] cancelled\n", server.console("crafter mace", "crafter diamond_sword"));
    }

    @Test
    void clickClampsEveryItemWithOneNoticeEveryFiveSeconds() {
        assertEquals("[to alex] §cThe enchantment level for density on your item has been downgraded to 5.\n[click] MACE breach=2 density=5\n",
                server.console("click alex mace density=9 breach=2"));
        // No second notice follows straight after the first; the sword is clamped as well.
        assertEquals("[click] DIAMOND_SWORD density=5\n", server.console("click alex diamond_sword density=9"));
    }

    @Test
    void configsSectionWinsAndReloadAndResetUseIt() throws Exception {
        // The top level says disabled with a limit of 4 and the configs section enabled with 3;
        // the results below follow the configs section.
        write("config.yml", "enabled: false\nmax-maces-overall: 4\nconfigs:\n  enabled: true\n  max-maces-overall: 3\n");
        write("mace_storage.yml", "total-maces: 1\n");
        assertEquals("[to alex] §aMaceLimiter plugin fully reloaded.\n", server.console("cmd alex macelimiter reload"));
        assertEquals(1, plugin.getMaceLimiter().getTotalMaces());
        // After reload the count is 1: a shift-click of 2 makes 3, which fits and is announced as
        // x2, and the next single craft would make 4, so it is refused naming the limit 3.
        assertEquals(CRAFTED.replace("MACE\n", "MACE x2\n") + REFUSED.replace("(1)", "(3)"), server.console("craft alex mace shift 2", "craft alex mace"));
        assertEquals("[to alex] §aMaceLimiter config and mace count reset. Example values applied.\n", server.console("cmd alex macelimiter reset"));
        // Reset changes only the configs section's limit to 1 and adds the example enchantment
        // limits at top level; top-level false and 4 stay.
        assertEquals("enabled: false\nmax-maces-overall: 4\nconfigs:\n  enabled: true\n  max-maces-overall: 1\n"
                + "enchantment_limits:\n  DENSITY: 5\n  BREACH: 4\n  WIND_BURST: 3\n", file("config.yml"));
        assertEquals("total-maces: 0\n", file("mace_storage.yml"));
        assertEquals(0, plugin.getMaceLimiter().getTotalMaces());
        // The count is 0 so the craft would pass anyway, but the bare line without the crafted
        // message and sound shows the plug-in is off.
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
        // A trailing space gives an empty argument: "macelimiter " offers all three names and
        // "reset " offers none.
        assertEquals("[tab] reload, reset\n[tab] toggle, reload, reset\n[tab] \n",
                server.console("tab alex macelimiter re", "tab alex macelimiter ", "tab alex macelimiter reset "));
    }
}
