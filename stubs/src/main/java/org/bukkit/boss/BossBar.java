// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.boss;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/** A boss bar; the server prints who sees it and each change of its title or progress. */
public class BossBar {

    private String title;
    private double progress = 1;

    public BossBar(String title) {
        this.title = title;
    }

    public void addPlayer(Player player) {
        Bukkit.getServer().print("[bossbar] " + player.getName() + " sees " + title);
    }

    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) {
            throw new IllegalArgumentException("Progress must be between 0.0 and 1.0 (" + progress + ")");
        }
        if (progress != this.progress) {
            this.progress = progress;
            changed();
        }
    }

    public void setTitle(String title) {
        if (!title.equals(this.title)) {
            this.title = title;
            changed();
        }
    }

    public void removeAll() {
        Bukkit.getServer().print("[bossbar] removed");
    }

    private void changed() {
        Bukkit.getServer().print(String.format(Locale.ROOT, "[bossbar] %s %.2f", title, progress));
    }
}
