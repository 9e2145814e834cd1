// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.inventory;

import java.io.Serializable;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.persistence.PersistentDataContainer;

/** The meta of every item but an enchanted book; lore is kept as MiniMessage so it serializes. */
class StandInMeta implements Damageable, Repairable, Serializable {
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Map<Enchantment, Integer> enchants = new EnumMap<>(Enchantment.class);
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private List<String> lore;
    private int damage;
    private int repairCost;

    StandInMeta copy() {
        return (StandInMeta) ItemStack.read(ItemStack.write(this));
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public List<Component> lore() {
        return lore == null ? null : lore.stream().map(MiniMessage.miniMessage()::deserialize).toList();
    }

    public void lore(List<Component> lines) {
        lore = lines == null || lines.isEmpty() ? null : lines.stream().map(MiniMessage.miniMessage()::serialize).toList();
    }

    /**
     * The restriction flag is ignored here, unlike Paper, which refuses a level outside the
     * enchantment's range when the flag is false.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return enchants.put(enchantment, level) == null;
    }

    public boolean hasEnchant(Enchantment enchantment) {
        return enchants.containsKey(enchantment);
    }

    public int getEnchantLevel(Enchantment enchantment) {
        return enchants.getOrDefault(enchantment, 0);
    }

    public boolean removeEnchant(Enchantment enchantment) {
        return enchants.remove(enchantment) != null;
    }

    public Map<Enchantment, Integer> getEnchants() {
        return new EnumMap<>(enchants);
    }

    public void addItemFlags(ItemFlag... added) {
        flags.addAll(List.of(added));
    }

    public int getDamage() {
        return damage;
    }

    public void setDamage(int damage) {
        this.damage = damage;
    }

    public int getRepairCost() {
        return repairCost;
    }

    public void setRepairCost(int cost) {
        repairCost = cost;
    }

    @Override
    public String toString() {
        List<String> plain = lore == null ? List.of() : lore().stream().map(PlainTextComponentSerializer.plainText()::serialize).toList();
        return "damage=" + damage + " data=" + data + " enchants=" + enchants + " flags=" + flags
                + " repair=" + repairCost + " lore=" + plain;
    }

    /** An enchanted book's meta. */
    static final class Book extends StandInMeta implements EnchantmentStorageMeta {
        private final Map<Enchantment, Integer> stored = new EnumMap<>(Enchantment.class);

        public boolean hasStoredEnchant(Enchantment enchantment) {
            return stored.containsKey(enchantment);
        }

        public int getStoredEnchantLevel(Enchantment enchantment) {
            return stored.getOrDefault(enchantment, 0);
        }

        /**
         * As with addEnchant, the restriction flag is ignored here, unlike Paper.
         */
        public boolean addStoredEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
            return stored.put(enchantment, level) == null;
        }

        public boolean removeStoredEnchant(Enchantment enchantment) {
            return stored.remove(enchantment) != null;
        }

        public Map<Enchantment, Integer> getStoredEnchants() {
            return new EnumMap<>(stored);
        }

        @Override
        public String toString() {
            return super.toString() + " stored=" + stored;
        }
    }
}
