// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.inventory;

/** A crafting grid: its nine slots (null where empty) and its result slot. */
public class CraftingInventory {

    private final ItemStack[] matrix;
    private ItemStack result;

    public CraftingInventory(ItemStack... matrix) {
        this.matrix = matrix;
    }

    public ItemStack[] getMatrix() {
        return matrix;
    }

    public ItemStack getResult() {
        return result;
    }

    public void setResult(ItemStack result) {
        this.result = result;
    }
}
