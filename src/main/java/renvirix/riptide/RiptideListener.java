/*
 * Turns vanilla Riptide into a custom dash level stored in an item's persistent data, and shows
 * that level as a lore line. When a tagged trident is thrown, the launch is cancelled and the
 * player is pushed along their look direction instead. During the dash the service may hold the
 * off-hand item, and it is handed back on quit, join, teleport, error or death. Vanilla Riptide
 * found through inventory clicks, pickups or the enchanting table is moved into the tags. Anvil
 * merges combine tag levels and enchantments. Every handler shares the three keys and the
 * service's dash records.
 */
package renvirix.riptide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCreativeEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class RiptideListener implements Listener {

    /**
     * One shared MiniMessage instance parses config messages and also converts lore lines to
     * strings and back for the saved lore snapshot.
     */
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private final Riptide plugin;
    private final RiptideService service;
    private final RiptideConfig config;

    /**
     * Permanent level of the item; an item counts as tagged only if this key holds an integer.
     */
    private final NamespacedKey kTyagyn;
    /**
     * Level used at launch; it only overrides the permanent level when that level is not 3, 4 or
     * 5.
     */
    private final NamespacedKey kActive;
    /**
     * Newline-joined MiniMessage snapshot of the item's lore without the generated header line.
     */
    private final NamespacedKey kLore;

    public RiptideListener(Riptide plugin, RiptideService service, RiptideConfig config) {
        this.plugin = plugin;
        this.service = service;
        this.config = config;
        // These key strings are what existing items carry, so renaming them would make items
        // already tagged unreadable to this class.
        this.kTyagyn = new NamespacedKey(plugin, "tyagyn_level");
        this.kActive = new NamespacedKey(plugin, "active_tyagyn_level");
        this.kLore = new NamespacedKey(plugin, "original_lore");
    }

    @EventHandler
    public void onCommandPreprocess(PlayerCommandPreprocessEvent e) {
        try {
            // Trimming and lowercasing make "/VER Riptide " match, but only these two exact forms
            // are handled; extra arguments fall through.
            String msg = e.getMessage().trim().toLowerCase();
            if (msg.equals("/version riptide") || msg.equals("/ver riptide")) {
                // Cancelling stops the server's own command handling, so only the configured
                // messages are sent.
                e.setCancelled(true);
                Player p = e.getPlayer();
                p.sendMessage(MM.deserialize(config.getMessage("version-message-1", "<#FF374F>[Riptide] Версия: 1.21.3+</#FF374F>")));
                p.sendMessage(MM.deserialize(config.getMessage("version-message-2", "<#FF374F>Автор: <click:open_url:'https://author.example'>PluginAuthor</click></#FF374F>")));
            }
        } catch (Exception ex) {
            // A failure is logged and not rethrown, so the event is left cancelled or not
            // depending on how far the code got.
            plugin.getLogger().log(Level.SEVERE, "Error handling version command override", ex);
        }
    }

    @EventHandler
    public void onProj(ProjectileLaunchEvent e) {
        try {
            // Only tridents thrown by players are considered; any other projectile launch is left
            // untouched.
            if (!(e.getEntity() instanceof Trident tr)) return;
            if (!(tr.getShooter() instanceof Player p)) return;

            ItemStack it = tr.getItemStack();
            ItemMeta m = it.getItemMeta();
            if (m == null) return;

            PersistentDataContainer pdc = m.getPersistentDataContainer();
            // Tridents without the level tag keep vanilla behaviour.
            if (!pdc.has(kTyagyn, PersistentDataType.INTEGER)) return;

            // The cancelled launch means no projectile exists, so the trident stays in the
            // player's inventory.
            e.setCancelled(true);

            // One tick later the inventory is resent to an online player so the client shows the
            // trident still held.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                if (p.isOnline()) {
                    p.updateInventory();
                }
            }, 1L);

            // Main hand is the default; off hand is chosen only when it alone holds a tagged item,
            // so when both hands are tagged the main hand wins.
            EquipmentSlot hand = EquipmentSlot.HAND;
            ItemStack main = p.getInventory().getItemInMainHand();
            ItemStack off = p.getInventory().getItemInOffHand();
            boolean mainHas = main != null && main.getItemMeta() != null && main.getItemMeta().getPersistentDataContainer().has(kTyagyn, PersistentDataType.INTEGER);
            boolean offHas = off != null && off.getItemMeta() != null && off.getItemMeta().getPersistentDataContainer().has(kTyagyn, PersistentDataType.INTEGER);

            if (offHas && !mainHas) hand = EquipmentSlot.OFF_HAND;

            // Example: permanent 2 with active 1 gives lvl 1, while permanent 4 ignores the active
            // tag and gives 4.
            int perm = pdc.getOrDefault(kTyagyn, PersistentDataType.INTEGER, 0);
            int lvl = perm;
            if (perm != TyagynLevel.LEVEL_3.getLevel() && perm != TyagynLevel.LEVEL_4.getLevel() && perm != TyagynLevel.LEVEL_5.getLevel()) {
                Integer active = pdc.get(kActive, PersistentDataType.INTEGER);
                if (active != null) {
                    lvl = active;
                }
            }

            // A level of 0 or below does nothing further, but the throw still stays cancelled.
            if (lvl > 0) {
                ItemStack held = (hand == EquipmentSlot.HAND) ? main : off;
                if (held != null && held.getItemMeta() instanceof Damageable dmg) {
                    // The tag is checked again because HAND is the default even when the main-hand
                    // item is untagged.
                    if (held.getItemMeta().getPersistentDataContainer().has(kTyagyn, PersistentDataType.INTEGER)) {
                        // Each dash adds 2 damage. Example: with max durability 250 and damage
                        // 248, n is 250, so the item is removed and the break sound plays.
                        int n = dmg.getDamage() + 2;
                        if (n >= config.getMaxDurability()) {
                            if (hand == EquipmentSlot.HAND) p.getInventory().setItemInMainHand(null);
                            else p.getInventory().setItemInOffHand(null);
                            p.playSound(p.getLocation(), Sound.ENTITY_ITEM_BREAK, 1f, 1f);
                        } else {
                            dmg.setDamage(n);
                            // getItemMeta returns a copy, so the changed meta must be written
                            // back.
                            held.setItemMeta(dmg);
                        }
                    }
                }

                // For a main-hand dash with a non-empty off hand, restoreOffhand is called first,
                // then the off-hand item is taken away and cloned into a dash record.
                if (hand == EquipmentSlot.HAND) {
                    ItemStack o = p.getInventory().getItemInOffHand();
                    if (o != null && o.getType() != Material.AIR) {
                        service.restoreOffhand(p);
                        p.getInventory().setItemInOffHand(null);
                        p.updateInventory();
                        // Slot -1 marks the off hand, as onDeath reads it; the record expires at
                        // the current time plus the configured dash duration.
                        service.addDash(p.getUniqueId(),
                                new RestoreData(o.clone(), -1),
                                System.currentTimeMillis() + config.getDashDurationMs());
                        // Velocity is the look direction times multiplier times level. Example:
                        // multiplier 1.5 and level 3 scale the unit direction by 4.5.
                        p.setVelocity(p.getLocation().getDirection().multiply(config.getVelocityMultiplier() * lvl));
                        // Starts a 20-tick riptide attack with zero damage, passing a fresh plain
                        // trident stack.
                        p.startRiptideAttack(20, 0f, new ItemStack(Material.TRIDENT));
                        p.getWorld().playSound(p.getLocation(), TyagynLevel.fromLevel(lvl).getSound(), 1f, 1f);
                        // Returning here keeps the shared launch below from running a second time.
                        return;
                    }
                }

                // Same launch for the off-hand case or an empty off hand, followed by an inventory
                // resync.
                p.setVelocity(p.getLocation().getDirection().multiply(config.getVelocityMultiplier() * lvl));
                p.startRiptideAttack(20, 0f, new ItemStack(Material.TRIDENT));
                p.getWorld().playSound(p.getLocation(), TyagynLevel.fromLevel(lvl).getSound(), 1f, 1f);
                p.updateInventory();
            }
        } catch (Exception ex) {
            // Any error cancels the launch, tells the player and hands back an off-hand item held
            // by the service.
            e.setCancelled(true);
            plugin.getLogger().log(Level.SEVERE, "Critical error during Riptide launch processing", ex);
            if (e.getEntity().getShooter() instanceof Player p) {
                p.sendMessage(Component.text("Произошла ошибка при использовании Тягуна. Действие отменено.", NamedTextColor.RED));
                service.restoreOffhand(p);
            }
        }
    }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent e) {
        try {
            // Hand swaps are blocked for the whole window in which the service reports an active
            // dash.
            if (service.hasActiveDash(e.getPlayer().getUniqueId())) {
                e.setCancelled(true);
            }
        } catch (Exception ex) {
            // On error the swap is cancelled rather than allowed.
            e.setCancelled(true);
            plugin.getLogger().log(Level.SEVERE, "Error handling hand swap event during active dash", ex);
        }
    }

    @EventHandler
    public void onAnvil(PrepareAnvilEvent event) {
        try {
            // Slots 0 and 1 are the anvil's left and right inputs.
            ItemStack first = event.getInventory().getItem(0);
            ItemStack second = event.getInventory().getItem(1);
            
            if (first == null || second == null) return;

            ItemMeta firstMeta = first.getItemMeta();
            ItemMeta secondMeta = second.getItemMeta();
            if (firstMeta == null || secondMeta == null) return;

            int firstTyagyn = firstMeta.getPersistentDataContainer().getOrDefault(kTyagyn, PersistentDataType.INTEGER, 0);
            int secondTyagyn = secondMeta.getPersistentDataContainer().getOrDefault(kTyagyn, PersistentDataType.INTEGER, 0);

            // Only a tagged right-hand item changes the result; otherwise the vanilla result is
            // kept.
            if (secondTyagyn <= 0) return; // Second item carries no Tyagyn

            // Equal levels rise by one, capped at 5; unequal levels take the higher. Examples: 2
            // and 2 give 3, 5 and 5 give 5, 2 and 4 give 4, an untagged left item with 3 gives 3.
            int newTyagyn = firstTyagyn == secondTyagyn ? Math.min(5, firstTyagyn + 1) : Math.max(firstTyagyn, secondTyagyn);
            
            ItemStack result = first.clone();
            ItemMeta resultMeta = result.getItemMeta();
            if (resultMeta == null) return;

            resultMeta.getPersistentDataContainer().set(kTyagyn, PersistentDataType.INTEGER, newTyagyn);
            // The active level is reset to the merged level, which drops any earlier lower active
            // level.
            resultMeta.getPersistentDataContainer().set(kActive, PersistentDataType.INTEGER, newTyagyn);
            
            // A trident result gets Unbreaking III with enchantments hidden, the same as
            // updateItemLore does.
            if (first.getType() == Material.TRIDENT) {
                resultMeta.addEnchant(Enchantment.UNBREAKING, 3, true);
                resultMeta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }

            // Enchantments from the right item include stored ones from books. The left level
            // comes from applied enchantments, then stored ones, then 0.
            Map<Enchantment, Integer> secondEnchants = getAllEnchants(secondMeta);
            for (Map.Entry<Enchantment, Integer> entry : secondEnchants.entrySet()) {
                Enchantment ench = entry.getKey();
                int firstLvl = resultMeta.hasEnchant(ench) ? 
                    resultMeta.getEnchantLevel(ench) : 
                    (resultMeta instanceof EnchantmentStorageMeta storageMeta ? storageMeta.getStoredEnchantLevel(ench) : 0);
                int secondLvl = entry.getValue();
                // Same merge rule capped at the enchantment's maximum. Example: Impaling 4 and 4
                // give 5, while 4 and 5 give 5.
                int newLvl = firstLvl == secondLvl ? Math.min(ench.getMaxLevel(), firstLvl + 1) : Math.max(firstLvl, secondLvl);
                
                // Books receive stored enchantments and other items receive applied ones; both
                // calls ignore level limits.
                if (resultMeta instanceof EnchantmentStorageMeta storageMeta) {
                    storageMeta.addStoredEnchant(ench, newLvl, true);
                } else {
                    resultMeta.addEnchant(ench, newLvl, true);
                }
            }

            int firstPenalty = firstMeta instanceof Repairable firstRepairable ? firstRepairable.getRepairCost() : 0;
            int secondPenalty = secondMeta instanceof Repairable secondRepairable ? secondRepairable.getRepairCost() : 0;
            // Example: repair costs 3 and 1 give a level cost of 9.
            int finalCost = firstPenalty + secondPenalty + 5;

            if (resultMeta instanceof Repairable repairable) {
                // The new prior-work penalty is twice the larger penalty plus one. Example: 3 and
                // 1 give 7.
                repairable.setRepairCost(Math.max(firstPenalty, secondPenalty) * 2 + 1);
            }

            result.setItemMeta(resultMeta);
            
            Player viewer = null;
            // The first viewer's locale chooses the lore language; with no player viewer,
            // getEnchantName falls back to its default.
            if (event.getViewers().size() > 0 && event.getViewers().get(0) instanceof Player player) {
                viewer = player;
            }
            updateItemLore(result, viewer);

            event.setResult(result);
            // Sets the level cost shown for taking the result.
            event.getInventory().setRepairCost(finalCost);
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Critical error during anvil customization merge", ex);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        try {
            if (!(event.getWhoClicked() instanceof Player player)) return;
            // The clicked item and cursor are converted now. The whole inventory is converted on
            // the next tick, after the click has moved items.
            convertVanillaItem(event.getCurrentItem(), player);
            convertVanillaItem(event.getCursor(), player);
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                for (ItemStack item : player.getInventory().getContents()) {
                    convertVanillaItem(item, player);
                }
            });
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Error converting item on inventory click", ex);
        }
    }

    @EventHandler
    public void onInventoryCreative(InventoryCreativeEvent event) {
        try {
            if (!(event.getWhoClicked() instanceof Player player)) return;
            convertVanillaItem(event.getCurrentItem(), player);
            convertVanillaItem(event.getCursor(), player);
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Error converting item on creative click", ex);
        }
    }

    @EventHandler
    public void onPickup(EntityPickupItemEvent event) {
        try {
            if (!(event.getEntity() instanceof Player player)) return;
            convertVanillaItem(event.getItem().getItemStack(), player);
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Error converting item on pickup", ex);
        }
    }

    @EventHandler
    public void onInventoryPickupItem(InventoryPickupItemEvent event) {
        try {
            // Hoppers have no player, so the lore language comes only from the config setting.
            convertVanillaItem(event.getItem().getItemStack(), null);
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Error converting item on hopper pickup", ex);
        }
    }

    @EventHandler
    public void onEnchantItem(EnchantItemEvent event) {
        try {
            // Riptide is removed from the table's enchantments so it is never applied; the removed
            // value's level is kept.
            if (event.getEnchantsToAdd().containsKey(Enchantment.RIPTIDE)) {
                int level = event.getEnchantsToAdd().remove(Enchantment.RIPTIDE);
                ItemStack item = event.getItem();
                // On the next tick, after the table has enchanted the item, the level is written
                // into both tags.
                plugin.getServer().getScheduler().runTask(plugin, () -> {
                    ItemMeta meta = item.getItemMeta();
                    if (meta != null) {
                        meta.getPersistentDataContainer().set(kTyagyn, PersistentDataType.INTEGER, level);
                        meta.getPersistentDataContainer().set(kActive, PersistentDataType.INTEGER, level);
                        item.setItemMeta(meta);
                        // The enchanter's locale picks the lore language.
                        updateItemLore(item, event.getEnchanter());
                    }
                });
            }
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Error converting item on enchantment table", ex);
        }
    }

    /**
     * Moves Riptide from books (stored) or tridents (applied) into both level tags, then refreshes
     * lore. Other item types keep any Riptide they carry.
     */
    private void convertVanillaItem(ItemStack item, Player player) {
        if (item == null || item.getType() == Material.AIR) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;
        
        int level = 0;
        if (item.getType() == Material.ENCHANTED_BOOK && meta instanceof EnchantmentStorageMeta storageMeta) {
            if (storageMeta.hasStoredEnchant(Enchantment.RIPTIDE)) {
                level = storageMeta.getStoredEnchantLevel(Enchantment.RIPTIDE);
                // The enchantment is removed and saved before the meta is read again, so the tags
                // are added to the meta without Riptide.
                storageMeta.removeStoredEnchant(Enchantment.RIPTIDE);
                item.setItemMeta(storageMeta);
            }
        } else if (item.getType() == Material.TRIDENT && meta.hasEnchant(Enchantment.RIPTIDE)) {
            level = meta.getEnchantLevel(Enchantment.RIPTIDE);
            meta.removeEnchant(Enchantment.RIPTIDE);
            item.setItemMeta(meta);
        }

        if (level > 0) {
            ItemMeta newMeta = item.getItemMeta();
            if (newMeta != null) {
                newMeta.getPersistentDataContainer().set(kTyagyn, PersistentDataType.INTEGER, level);
                newMeta.getPersistentDataContainer().set(kActive, PersistentDataType.INTEGER, level);
                item.setItemMeta(newMeta);
            }
        }

        // Runs even when nothing was converted, so items already tagged get their lore redone in
        // this player's language; untagged items return early inside.
        updateItemLore(item, player);
    }

    /**
     * Rebuilds lore as one header line, name and numeral, followed by the original lore.
     */
    private void updateItemLore(ItemStack item, Player player) {
        if (item == null || item.getType() == Material.AIR) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        Integer level = meta.getPersistentDataContainer().get(kTyagyn, PersistentDataType.INTEGER);
        if (level == null) return;

        Integer activeLevel = meta.getPersistentDataContainer().get(kActive, PersistentDataType.INTEGER);
        // The header shows the active level when present, else the permanent level.
        int currentLevel = activeLevel != null ? activeLevel : level;

        List<Component> orig = new ArrayList<>();
        // On the first call, the current lore minus generated lines is saved under kLore. Later
        // calls rebuild from that snapshot, so the header never stacks. An empty saved string
        // means there was no original lore.
        String saved = meta.getPersistentDataContainer().get(kLore, PersistentDataType.STRING);
        if (saved != null) {
            if (!saved.isEmpty()) {
                for (String s : saved.split("\n")) {
                    orig.add(MM.deserialize(s));
                }
            }
        } else {
            List<Component> currentLore = meta.lore();
            if (currentLore != null) {
                for (Component c : currentLore) {
                    String ser = MM.serialize(c);
                    // Any line whose serialized text contains one of these markers is dropped,
                    // which removes earlier headers in either language.
                    if (!ser.contains("Тяг") && !ser.contains("Riptid") && !ser.contains("\u0422\u044f\u0433y\u043d") && !ser.contains("Riptid\u0435")) {
                        orig.add(c);
                    }
                }
            }
             List<String> serList = new ArrayList<>();
             for (Component c : orig) {
                 serList.add(MM.serialize(c));
             }
             meta.getPersistentDataContainer().set(kLore, PersistentDataType.STRING, String.join("\n", serList));
        }

        List<Component> lore = new ArrayList<>();
        String name = getEnchantName(player);
        // The header is gray and explicitly non-italic so it does not take the default italic lore
        // style.
        lore.add(Component.text(name + " " + toRoman(currentLevel), NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
        lore.addAll(orig);

        meta.lore(lore);
        // Tridents always get hidden Unbreaking III here, and the meta is written back once at the
        // end.
        if (item.getType() == Material.TRIDENT) {
            meta.addEnchant(Enchantment.UNBREAKING, 3, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
        item.setItemMeta(meta);
    }

    private String getEnchantName(Player player) {
        // Config value ru or english/eng forces a name. With auto and a player whose locale starts
        // with ru, the ru name is used; every other case gets the default name.
        String lang = config.getMessage("language", "auto").toLowerCase();
        if (lang.equals("ru")) return "\u0422\u044f\u0433y\u043d";
        if (lang.equals("english") || lang.equals("eng")) return "Riptid\u0435";
        
        if (lang.equals("auto") && player != null) {
            String locale = player.getLocale();
            if (locale != null && locale.toLowerCase().startsWith("ru")) {
                return "\u0422\u044f\u0433y\u043d";
            }
        }
        return "Riptid\u0435";
    }

    private Map<Enchantment, Integer> getAllEnchants(ItemMeta meta) {
        // Copying into a new map keeps putAll off the meta's own map; a stored level replaces an
        // applied one for the same enchantment.
        Map<Enchantment, Integer> enchants = new HashMap<>(meta.getEnchants());
        if (meta instanceof EnchantmentStorageMeta storageMeta) {
            enchants.putAll(storageMeta.getStoredEnchants());
        }
        return enchants;
    }

    /**
     * Covers levels 1 to 5 only; any other level yields an empty string, leaving the header as the
     * name and a trailing space.
     */
    private String toRoman(int level) {
        if (level == 1) return "I";
        if (level == 2) return "II";
        if (level == 3) return "III";
        if (level == 4) return "IIII";
        if (level == 5) return "IIIII";
        return "";
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        try {
            // Hands back the held off-hand item before the player leaves.
            service.restoreOffhand(e.getPlayer());
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Error cleaning up player data on quit", ex);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        try {
            Player player = e.getPlayer();
            // Hands back any item left from a dash, then converts every inventory item and
            // refreshes its lore.
            service.restoreOffhand(player);
            for (ItemStack item : player.getInventory().getContents()) {
                convertVanillaItem(item, player);
            }
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Error performing joins checks / restore for player", ex);
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent e) {
        try {
            Player p = e.getEntity();

            // Tagged tridents above level 3 (4 and 5) are removed from the drops, so they are lost
            // on death.
            e.getDrops().removeIf(item -> {
                if (item == null || item.getType() != Material.TRIDENT) return false;
                ItemMeta meta = item.getItemMeta();
                if (meta == null) return false;
                Integer lvl = meta.getPersistentDataContainer().get(kTyagyn, PersistentDataType.INTEGER);
                return lvl != null && lvl > 3;
            });

            // With keepInventory the same tridents are cleared from the kept inventory instead.
            if (e.getKeepInventory()) {
                ItemStack[] contents = p.getInventory().getContents();
                for (int i = 0; i < contents.length; i++) {
                    ItemStack item = contents[i];
                    if (item == null || item.getType() != Material.TRIDENT) continue;
                    ItemMeta meta = item.getItemMeta();
                    if (meta == null) continue;
                    Integer lvl = meta.getPersistentDataContainer().get(kTyagyn, PersistentDataType.INTEGER);
                    if (lvl != null && lvl > 3) {
                        p.getInventory().setItem(i, null);
                    }
                }
            }

            // Ends the dash record. Its item comes back to the slot (-1 meaning off hand) when
            // inventory is kept, or joins the drops otherwise, unless it is a trident above level
            // 3.
            RestoreData data = service.removeDash(p.getUniqueId());
            if (data != null) {
                boolean isLevelGreater3 = false;
                if (data.item().getType() == Material.TRIDENT) {
                    ItemMeta meta = data.item().getItemMeta();
                    if (meta != null) {
                        Integer lvl = meta.getPersistentDataContainer().get(kTyagyn, PersistentDataType.INTEGER);
                        if (lvl != null && lvl > 3) isLevelGreater3 = true;
                    }
                }

                if (!isLevelGreater3) {
                    if (e.getKeepInventory()) {
                        if (data.slot() == -1) p.getInventory().setItemInOffHand(data.item());
                        else p.getInventory().setItem(data.slot(), data.item());
                        p.updateInventory();
                    } else {
                        e.getDrops().add(data.item());
                    }
                }
            }
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Error handling player death inventory restoration", ex);
        }
    }

    @EventHandler
    public void onTeleport(PlayerTeleportEvent e) {
        try {
            // Every teleport hands back a held off-hand item, which ends the off-hand part of an
            // ongoing dash.
            service.restoreOffhand(e.getPlayer());
        } catch (Exception ex) {
            plugin.getLogger().log(Level.SEVERE, "Error restoring item during player teleportation", ex);
        }
    }
}
