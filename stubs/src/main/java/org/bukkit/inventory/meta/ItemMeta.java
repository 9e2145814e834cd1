// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta {
    PersistentDataContainer getPersistentDataContainer();

    /** Null when the item has no lore. */
    List<Component> lore();

    void lore(List<Component> lore);

    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);

    boolean hasEnchant(Enchantment enchantment);

    int getEnchantLevel(Enchantment enchantment);

    boolean removeEnchant(Enchantment enchantment);

    Map<Enchantment, Integer> getEnchants();

    void addItemFlags(ItemFlag... flags);
}
