// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** An enchanted book's meta: enchantments it stores rather than has. */
public interface EnchantmentStorageMeta extends ItemMeta {
    boolean hasStoredEnchant(Enchantment enchantment);

    int getStoredEnchantLevel(Enchantment enchantment);

    boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean removeStoredEnchant(Enchantment enchantment);

    Map<Enchantment, Integer> getStoredEnchants();
}
