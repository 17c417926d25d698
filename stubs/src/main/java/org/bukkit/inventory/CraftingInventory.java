// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.inventory;

/** A crafting grid's result slot. */
public class CraftingInventory {

    private ItemStack result;

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
