// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.inventory;

/** The anvil's two input slots and the repair cost it shows. */
public final class AnvilInventory {
    private final ItemStack[] items;
    private int repairCost;

    public AnvilInventory(ItemStack first, ItemStack second) {
        items = new ItemStack[] {first, second};
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(int cost) {
        repairCost = cost;
    }
}
