// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.command;

public class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
