/*
 * JUnit tests that each build a fresh Server over a JUnit temporary folder, load the plug-in
 * described by plugin.yml on the test class path, and join alex as an operator and bo without.
 * Each test feeds console lines, compares the text they print, and reads or writes config.yml and
 * mace_storage.yml to check or set what the plug-in keeps. Since console returns and clears what
 * was printed since its previous call, each assertion sees only the output of its own lines.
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

/** Each job of 001's MaceLimiter, through Main as the stand-in server loads it, driven by console lines. */
class MaceLimiterTest {

    /**
     * Expected whenever a craft or enchant is refused at the cap; every refused line in these
     * tests is alex's.
     */
    private static final String REFUSAL = "[to alex] The server has reached the maximum number of maces allowed.\n";

    @TempDir
    Path folder;
    Server server;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder.toFile(), false);
        server.load(getClass().getClassLoader());
        // The join output, and the enable log printed during load, are drained here unchecked, so
        // later calls start with nothing pending.
        server.console("join alex op", "join bo");
    }

    private String file(String name) throws IOException {
        // The folder name is the plug-in's name from plugin.yml, which Server.load turns into
        // plugins/<name> under the test folder.
        return Files.readString(folder.resolve("plugins/MaceLimiter/" + name));
    }

    private void write(String name, String text) throws IOException {
        Files.writeString(folder.resolve("plugins/MaceLimiter/" + name), text);
    }

    @Test
    void startWritesBothFilesAndASecondStartKeepsAnEditedConfig() throws Exception {
        assertEquals("[to alex] §eMaceLimiter commands: toggle, reload, reset\n[MaceLimiter] Plugin disabled.\n",
                server.console("cmd alex macelimiter", "stop"));
        assertEquals("total-maces: 0\n", file("mace_storage.yml"));
        write("config.yml", "max-maces-overall: 2\n");
        // A second Server on the same folder loads the plug-in again; its saveDefaultConfig must
        // leave the edited config.yml as written.
        server = new Server(folder.toFile(), false);
        server.load(getClass().getClassLoader());
        // The enable log from the load above is still unread, so this first console call returns
        // it.
        assertEquals("[MaceLimiter] Plugin enabled.\n", server.console("join alex op"));
        assertEquals("max-maces-overall: 2\n", file("config.yml"));
    }

    @Test
    void craftingCountsMacesAndStopsAtTheCap() throws Exception {
        // A shift-click that would make two maces passes the cap of one.
        assertEquals(REFUSAL + "[craft] cancelled\n", server.console("craft alex mace shift 2"));
        assertEquals("[prepare] result: MACE\n[craft] alex takes MACE\n", server.console("prepare alex mace", "craft alex mace"));
        assertEquals("total-maces: 1\n", file("mace_storage.yml"));
        // At a count of 1 of 1 the preview clears the mace result and a direct craft is still
        // refused, so both paths check the count.
        assertEquals("[prepare] result: none\n" + REFUSAL + "[craft] cancelled\n", server.console("prepare alex mace", "craft alex mace"));
        // No recipe and an item that is not a mace are passed over.
        assertEquals("[prepare] result: none\n[prepare] result: DIAMOND_SWORD\n[craft] alex takes DIAMOND_SWORD\n",
                server.console("prepare alex none", "prepare alex diamond_sword", "craft alex diamond_sword"));
        assertEquals("total-maces: 1\n", file("mace_storage.yml"));
    }

    @Test
    void enchantingAMaceCountsItUntilTheCap() throws Exception {
        assertEquals("[enchant] done\n", server.console("enchant alex mace"));
        assertEquals("total-maces: 1\n", file("mace_storage.yml"));
        // At the cap a second mace enchant is refused while the sword's goes ahead.
        assertEquals(REFUSAL + "[enchant] cancelled\n[enchant] done\n", server.console("enchant alex mace", "enchant alex diamond_sword"));
    }

    @Test
    void anvilHidesTheMaceAtTheCap() {
        assertEquals("[anvil] result: MACE\n", server.console("anvil alex mace"));
        server.console("craft alex mace");
        // With the count at 1 the mace result is hidden, but other items still show.
        assertEquals("[anvil] result: none\n[anvil] result: DIAMOND_SWORD\n", server.console("anvil alex mace", "anvil alex diamond_sword"));
    }

    @Test
    void toggleStopsTheCraftingCapButNotTheEnchantingOneAndResetEnablesAgain() throws Exception {
        server.console("craft alex mace");
        assertEquals("[to alex] §aMaceLimiter is now disabled.\n", server.console("cmd alex macelimiter toggle"));
        assertTrue(file("config.yml").startsWith("enabled: false\n"));
        // The craft above filled the cap, so preview, craft and anvil passing here show they skip
        // the check while disabled, yet the enchant is still refused.
        assertEquals("[prepare] result: MACE\n[craft] alex takes MACE\n[anvil] result: MACE\n" + REFUSAL + "[enchant] cancelled\n",
                server.console("prepare alex mace", "craft alex mace", "anvil alex mace", "enchant alex mace"));
        assertEquals("[to console] §aMaceLimiter config and mace count reset. Example values applied.\n", server.console("cmd console macelimiter reset"));
        assertEquals("enabled: true\nmax-maces-overall: 1\nenchantment_limits:\n  DENSITY: 5\n  BREACH: 4\n  WIND_BURST: 3\n", file("config.yml"));
        assertEquals("total-maces: 0\n", file("mace_storage.yml"));
    }

    @Test
    void clickClampsEveryItemWithOneNoticeEveryFiveSeconds() throws Exception {
        // Density 9 is cut to the default limit 5 with one notice; breach 2 is under its limit 4
        // and kept. Server prints enchantments sorted by key.
        assertEquals("[to alex] §cThe enchantment level for density on your item has been downgraded to 5.\n[click] MACE breach=2 density=5\n",
                server.console("click alex mace density=9 breach=2"));
        // The sword is clamped too, with no notice, since the previous notice came less than five
        // seconds before.
        assertEquals("[click] DIAMOND_SWORD density=5\n", server.console("click alex diamond_sword density=9"));
        // Without an entry, wind_burst falls back to its own maximum level, 3.
        write("config.yml", "enchantment_limits:\n  DENSITY: 7\n");
        server.console("cmd alex macelimiter reload");
        assertEquals("[click] MACE density=7 wind_burst=3\n", server.console("click alex mace density=9 wind_burst=9"));
    }

    @Test
    void configsSectionWinsAndReloadAndResetUseIt() throws Exception {
        write("config.yml", "max-maces-overall: 4\nconfigs:\n  max-maces-overall: 3\n");
        write("mace_storage.yml", "total-maces: 1\n");
        assertEquals("[to alex] §aMaceLimiter plugin fully reloaded.\n", server.console("cmd alex macelimiter reload"));
        // Reload read the count 1 and the configs cap 3: a shift-click of 2 makes 1 + 2 = 3, which
        // fits, and the next single craft would make 4, so it is refused.
        assertEquals("[craft] alex takes MACE x2\n" + REFUSAL + "[craft] cancelled\n", server.console("craft alex mace shift 2", "craft alex mace"));
        server.console("cmd alex macelimiter reset");
        // Reset writes into the configs section, cap 1 and enabled true, and adds the example
        // limits at top level; the top-level cap of 4 stays.
        assertEquals("max-maces-overall: 4\nconfigs:\n  max-maces-overall: 1\n  enabled: true\n"
                + "enchantment_limits:\n  DENSITY: 5\n  BREACH: 4\n  WIND_BURST: 3\n", file("config.yml"));
        assertEquals("[craft] alex takes MACE\n", server.console("craft alex mace"));
        // The craft above brought the count to the cap of 1, so this craft passing shows toggle
        // switched off the enabled flag the plug-in reads.
        assertEquals("[to alex] §aMaceLimiter is now disabled.\n[craft] alex takes MACE\n",
                server.console("cmd alex macelimiter toggle", "craft alex mace"));
    }

    @Test
    void commandsRefuseOthersThanOperatorsAndUnknownSubcommands() throws Exception {
        String config = file("config.yml");
        assertEquals("[to bo] §cYou must be OP to use this command.\n[to alex] §cUnknown subcommand. Use: toggle, reload, reset\n",
                server.console("cmd bo macelimiter toggle", "cmd alex macelimiter fly"));
        assertEquals(config, file("config.yml"));
    }

    @Test
    void tabCompletesTheFirstArgumentOnly() {
        // Server splits with a limit of -1, so a trailing space leaves an empty last word:
        // "macelimiter " passes one empty argument and gets all three names, while "reset " passes
        // an empty second one and gets nothing; Server prints null and an empty list alike.
        assertEquals("[tab] reload, reset\n[tab] toggle, reload, reset\n[tab] \n",
                server.console("tab alex macelimiter re", "tab alex macelimiter ", "tab alex macelimiter reset "));
    }
}
