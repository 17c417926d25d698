// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;

/** An anvil is about to show its result. */
public class PrepareAnvilEvent extends Event {

    private ItemStack result;

    public PrepareAnvilEvent(ItemStack result) {
        this.result = result;
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
