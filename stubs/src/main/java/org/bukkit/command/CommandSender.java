// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.command;

public interface CommandSender {

    boolean isOp();

    void sendMessage(String message);
}
