/*
 * Plugin entry point that builds the config, the repository and the service, registers the
 * listener, and serves the give-trident and delete-trident commands. On enable, saved restore
 * entries are read on a background thread and handed to the service on the main thread. On
 * disable, each online player's offhand is restored and the service's remaining active restores
 * are written back through the repository. Tridents are tagged through persistent data keys named
 * tyagyn_level, active_tyagyn_level and original_lore, which the give path writes and the delete
 * path reads and removes.
 */
package renvirix.riptide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class Riptide extends JavaPlugin implements TabCompleter {

    /**
     * These three are null until onEnable assigns them, which is why onDisable checks service
     * before using them.
     */
    private RiptideConfig config;
    private RiptideRepository repository;
    private RiptideService service;

    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists yet, so the getConfig call below reads
        // either the admin's edits or the defaults.
        saveDefaultConfig();
        this.config = new RiptideConfig(getConfig());
        this.repository = new RiptideRepository(getDataFolder());
        // The service takes the config and repository, so both must be built first.
        this.service = new RiptideService(this, config, repository);

        getServer().getPluginManager().registerEvents(new RiptideListener(this, service, config), this);
        getCommand("give-trident").setExecutor(this);
        getCommand("give-trident").setTabCompleter(this);
        getCommand("delete-trident").setExecutor(this);
        getCommand("delete-trident").setTabCompleter(this);

        // Асинхронная загрузка активных полетов
        getServer().getScheduler().runTaskAsynchronously(this, () -> {
            try {
                // The repository is read here, off the main thread, so disk access does not stall
                // the server tick.
                Map<UUID, RestoreData> restoredData = repository.load();
                if (!restoredData.isEmpty()) {
                    // The result is passed back to the main thread because service state and
                    // Bukkit APIs are touched there; an empty map schedules nothing and logs
                    // nothing.
                    getServer().getScheduler().runTask(this, () -> {
                        service.addDashes(restoredData);
                        getLogger().info("Успешно восстановлено " + restoredData.size() + " активных полетов.");
                    });
                }
            } catch (IOException e) {
                getLogger().log(Level.SEVERE, "Критическая ошибка при асинхронной загрузке временных предметов: ", e);
            }
        });
    }

    @Override
    public void onDisable() {
        if (service != null) {
            for (Player player : getServer().getOnlinePlayers()) {
                // Each player is handled in their own try block, so one failure does not stop the
                // other players' items from being returned.
                try {
                    service.restoreOffhand(player);
                } catch (Exception e) {
                    getLogger().log(Level.SEVERE, "Ошибка при возвращении предмета игроку " + player.getName() + " во время отключения плагина", e);
                }
            }

            try {
                // Runs after the offhand loop and saves whatever the service still reports as
                // active at that point.
                repository.save(service.getActiveRestoresSnapshot());
            } catch (IOException e) {
                getLogger().log(Level.SEVERE, "Не удалось сохранить активные полеты во время отключения плагина: ", e);
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("give-trident")) {
            // Both the level and the player name are required; any further arguments are ignored.
            if (args.length < 2) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize(config.getMessage("give-error", "<#FF374F>[ℹ] Вы ввели команду неверно. Пропишите: /give-trident [уровень] [никнейм игрока]")));
                return true;
            }

            int level = -1;
            // Upper-casing lets "iii" match "III". Tokens with no case, such as "IV" or "6", leave
            // level at -1, and the range check below rejects them.
            switch (args[0].toUpperCase()) {
                case "1", "I" -> level = 1;
                case "2", "II" -> level = 2;
                case "3", "III" -> level = 3;
                case "4", "IIII" -> level = 4;
                case "5", "IIIII" -> level = 5;
            }

            if (level < 1 || level > 5) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize(config.getMessage("give-error", "<#FF374F>[ℹ] Вы ввели команду неверно. Пропишите: /give-trident [уровень] [никнейм игрока]")));
                return true;
            }

            Player target = getServer().getPlayer(args[1]);
            if (target == null || !target.isOnline()) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize(config.getMessage("player-not-found", "<#FF374F>[ℹ] Игрок не найден.")));
                return true;
            }

            ItemStack trident = createTrident(level);
            // addItem returns the stacks that did not fit, keyed by argument index; those are
            // dropped at the player's feet so nothing is lost. The map is empty when everything
            // fits.
            HashMap<Integer, ItemStack> dropMap = target.getInventory().addItem(trident);
            for (ItemStack drop : dropMap.values()) {
                target.getWorld().dropItemNaturally(target.getLocation(), drop);
            }
            target.updateInventory();

            // Levels 4 and 5 get the warning message instead of the success message, so the
            // success text only ever shows numerals for 1 to 3.
            if (level > 3) {
                sender.sendMessage(MiniMessage.miniMessage().deserialize(config.getMessage("give-warning", "<#FF374F>[ℹ] Вы выдали себе уровень больше чем III, могут быть баги, поэтому не используйте его! Трезубец будет пропадать после смерти.")));
            } else {
                String roman = TyagynLevel.fromLevel(level).getRoman();
                String raw = config.getMessage("give-success", "<#4A8B9A>[ℹ] Вы успешно выдали игроку %player% трезубец с зачарованием Тягун (%level%)");
                sender.sendMessage(MiniMessage.miniMessage().deserialize(raw.replace("%player%", target.getName()).replace("%level%", roman)));
            }
            return true;
        }
        if (cmd.getName().equalsIgnoreCase("delete-trident")) {
            // The pattern binding gives a Player p for the rest of this branch; console senders
            // stop here because the command works on the held item.
            if (!(sender instanceof Player p)) {
                sender.sendMessage("Только для игроков.");
                return true;
            }

            if (args.length < 1) {
                p.sendMessage(MiniMessage.miniMessage().deserialize(config.getMessage("delete-error-usage", "<#FF374F>[!] Пропишите: /delete-trident [уровень]")));
                return true;
            }

            int level = -1;
            switch (args[0].toUpperCase()) {
                case "1", "I" -> level = 1;
                case "2", "II" -> level = 2;
                case "3", "III" -> level = 3;
                case "4", "IIII" -> level = 4;
                case "5", "IIIII" -> level = 5;
            }

            if (level < 1 || level > 5) {
                p.sendMessage(MiniMessage.miniMessage().deserialize(config.getMessage("delete-error-level", "<#FF374F>[!] Некорректный уровень. Допустимо от 1 до 5 (I-IIIII).")));
                return true;
            }

            // Only the main-hand item is checked; an offhand trident is ignored.
            ItemStack item = p.getInventory().getItemInMainHand();
            if (item == null || (item.getType() != Material.TRIDENT && item.getType() != Material.ENCHANTED_BOOK)) {
                p.sendMessage(MiniMessage.miniMessage().deserialize(config.getMessage("delete-error-item", "<#FF374F>[!] Вы должны держать трезубец или книгу в руке.")));
                return true;
            }

            ItemMeta meta = item.getItemMeta();
            if (meta == null) return true;

            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            // These keys are namespaced to this plugin and match the names that createTrident
            // writes.
            NamespacedKey kTyagyn = new NamespacedKey(this, "tyagyn_level");
            NamespacedKey kActive = new NamespacedKey(this, "active_tyagyn_level");
            NamespacedKey kLore = new NamespacedKey(this, "original_lore");

            Integer currentLvl = pdc.get(kTyagyn, PersistentDataType.INTEGER);
            // The tag must equal the requested level. For example, an item tagged 3 with the
            // argument "II" gets the mismatch message and is left unchanged.
            if (currentLvl == null || currentLvl != level) {
                p.sendMessage(MiniMessage.miniMessage().deserialize(config.getMessage("delete-error-no-match", "<#FF374F>[!] Уровень Тягуна на предмете не совпадает с указанным.")));
                return true;
            }

            // Снимаем ТОЛЬКО указанный уровень
            pdc.remove(kTyagyn);
            // The active level is cleared together with the stored level, so no partial tag is
            // left behind.
            pdc.remove(kActive);

            // Stored Riptide is removed only from book meta; an enchantment applied to a trident
            // itself is not touched here.
            if (meta instanceof EnchantmentStorageMeta em) {
                if (em.hasStoredEnchant(Enchantment.RIPTIDE)) {
                    em.removeStoredEnchant(Enchantment.RIPTIDE);
                }
            }

            // The saved lore is read as newline-separated MiniMessage lines. createTrident stores
            // an empty string, so for its tridents orig stays empty and the Tyagyn lore line is
            // cleared.
            String saved = pdc.get(kLore, PersistentDataType.STRING);
            pdc.remove(kLore);
            List<Component> orig = new ArrayList<>();
            if (saved != null && !saved.isEmpty()) {
                for (String s : saved.split("\n")) {
                    orig.add(MiniMessage.miniMessage().deserialize(s));
                }
            }
            meta.lore(orig);
            // getItemMeta hands out a copy, so the edits only reach the item once the meta is set
            // back.
            item.setItemMeta(meta);

            // Levels 1 to 3 are shown as numerals and higher levels as digits; for example, level
            // 5 prints "5".
            String levelName = level == 1 ? "I" : level == 2 ? "II" : level == 3 ? "III" : String.valueOf(level);
            String raw = config.getMessage("delete-success", "<#FF374F>[ℹ] Вы успешно удалили уровень %level% для Тягуна.");
            p.sendMessage(MiniMessage.miniMessage().deserialize(raw.replace("%level%", levelName)));
            return true;
        }
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The full candidate lists are returned whatever the player has typed so far.
        if (command.getName().equalsIgnoreCase("give-trident")) {
            if (args.length == 1) {
                List<String> list = new ArrayList<>();
                list.add("1"); list.add("2"); list.add("3"); list.add("4"); list.add("5");
                list.add("I"); list.add("II"); list.add("III"); list.add("IIII"); list.add("IIIII");
                return list;
            }
            if (args.length == 2) {
                List<String> list = new ArrayList<>();
                for (Player p : getServer().getOnlinePlayers()) {
                    list.add(p.getName());
                }
                return list;
            }
        }
        if (command.getName().equalsIgnoreCase("delete-trident")) {
            if (args.length == 1) {
                List<String> list = new ArrayList<>();
                list.add("1"); list.add("2"); list.add("3"); list.add("4"); list.add("5");
                list.add("I"); list.add("II"); list.add("III"); list.add("IIII"); list.add("IIIII");
                return list;
            }
        }
        // Returning an empty list rather than null suppresses Bukkit's default player-name
        // suggestions for other argument positions.
        return Collections.emptyList();
    }

    /**
     * Writes the same level into both tyagyn_level and active_tyagyn_level. It also adds a grey,
     * non-italic lore line made of the label and the Roman numeral; lore is italic by default,
     * hence the explicit decoration. original_lore is stored as an empty string, which the delete
     * command later restores as empty lore. If the meta is null, a plain trident is returned.
     */
    private ItemStack createTrident(int level) {
        ItemStack item = new ItemStack(Material.TRIDENT);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(new NamespacedKey(this, "tyagyn_level"), PersistentDataType.INTEGER, level);
            meta.getPersistentDataContainer().set(new NamespacedKey(this, "active_tyagyn_level"), PersistentDataType.INTEGER, level);
            List<Component> lore = new ArrayList<>();
            lore.add(Component.text(config.getLabelTyagyn() + " " + TyagynLevel.fromLevel(level).getRoman(), NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
            meta.lore(lore);
            meta.getPersistentDataContainer().set(new NamespacedKey(this, "original_lore"), PersistentDataType.STRING, "");
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Unlike createTrident, this sets only tyagyn_level and no active level, and it tags the item
     * only when the meta is EnchantmentStorageMeta.
     */
    private ItemStack createBook(int level) {
        ItemStack item = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = item.getItemMeta();
        if (meta instanceof EnchantmentStorageMeta em) {
            em.getPersistentDataContainer().set(new NamespacedKey(this, "tyagyn_level"), PersistentDataType.INTEGER, level);
            List<Component> lore = new ArrayList<>();
            lore.add(Component.text(config.getLabelTyagyn() + " " + TyagynLevel.fromLevel(level).getRoman(), NamedTextColor.GRAY).decoration(TextDecoration.ITALIC, false));
            em.lore(lore);
            em.getPersistentDataContainer().set(new NamespacedKey(this, "original_lore"), PersistentDataType.STRING, "");
            item.setItemMeta(em);
        }
        return item;
    }
}
