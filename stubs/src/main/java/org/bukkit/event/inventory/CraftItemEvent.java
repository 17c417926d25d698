// Stand-in for the Bukkit API, written from MaceLimiter's own calls; not the real API.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Recipe;

/** Someone takes the result of a crafting recipe; a shift-click takes all that the grid makes. */
public class CraftItemEvent extends Event {

    private final Recipe recipe;
    private final HumanEntity whoClicked;
    private final CraftingInventory inventory;
    private final boolean shiftClick;

    public CraftItemEvent(Recipe recipe, HumanEntity whoClicked, CraftingInventory inventory, boolean shiftClick) {
        this.recipe = recipe;
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.shiftClick = shiftClick;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public CraftingInventory getInventory() {
        return inventory;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}
