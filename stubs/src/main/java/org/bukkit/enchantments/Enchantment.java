// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.enchantments;

public enum Enchantment {
    RIPTIDE(3), UNBREAKING(3);

    private final int maxLevel;

    Enchantment(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
