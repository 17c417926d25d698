// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit;

/** Chat formats; each one's string form is the section sign and its code. */
public enum ChatColor {
    RED('c'), GOLD('6'), GRAY('7'), GREEN('a'), LIGHT_PURPLE('d'), DARK_PURPLE('5'), DARK_RED('4'), MAGIC('k'), RESET('r');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}
