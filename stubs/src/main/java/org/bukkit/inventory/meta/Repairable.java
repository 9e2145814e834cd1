// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.inventory.meta;

public interface Repairable extends ItemMeta {
    int getRepairCost();

    void setRepairCost(int cost);
}
