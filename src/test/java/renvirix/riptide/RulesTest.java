/*
 * Covers the edge cases under the jobs: bad arguments, full inventories, partly tagged and
 * worn-out tridents, occupied off hands, anvil pairs, deaths and the language setting, mostly by
 * matching StandIn output. tagged writes trident data directly so level and active level can
 * differ. The last two tests call RiptideRepository and RiptideConfig with no server.
 */
package renvirix.riptide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renvirix.riptide.JobsTest.assertHas;
import static renvirix.riptide.JobsTest.count;
import static renvirix.riptide.JobsTest.uuid;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.IntStream;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules and error paths that the jobs rest on. */
class RulesTest {
    @TempDir
    File plugins;

    /**
     * One item command per slot from the index to 35; starting from 0 it leaves no free slot.
     */
    private static String[] fill(String player, int from, String spec) {
        return IntStream.range(from, 36).mapToObj(i -> "item " + player + " " + i + " " + spec).toArray(String[]::new);
    }

    @Test
    void levelArgumentsPlayersAndSenders() throws Exception {
        // In order: iii succeeds and IIIII gets another reply; IV, V, 0, 6 and a missing name make
        // the five wrong-command replies; then come an offline name, the console, no argument, IV,
        // an empty hand, and level 1 on the held level-3 trident.
        String out = new StandIn(plugins, null).run("join Steve", "give-trident iii Steve", "give-trident IIIII Steve",
                "give-trident IV Steve", "give-trident V Steve", "give-trident 0 Steve", "give-trident 6 Steve", "give-trident 3",
                "give-trident 3 Alex", "delete-trident 1", "Steve: /delete-trident", "Steve: /delete-trident IV",
                "hold Steve 8", "Steve: /delete-trident 1", "hold Steve 0", "Steve: /delete-trident 1");
        assertEquals(1, count(out, "Вы успешно выдали игроку Steve"), out);
        assertEquals(1, count(out, "Вы выдали себе уровень больше чем III"), out);
        assertEquals(5, count(out, "Вы ввели команду неверно"), out);
        assertHas(out, "Игрок не найден.", "[CONSOLE] Только для игроков.", "[Steve] [!] Пропишите: /delete-trident [уровень]",
                "Некорректный уровень", "Вы должны держать трезубец или книгу в руке.", "Уровень Тягуна на предмете не совпадает");
    }

    @Test
    void givingToAFullInventoryDropsTheTrident() throws Exception {
        StandIn s = new StandIn(plugins, null);
        s.run("join Steve");
        s.run(fill("Steve", 0, "book"));
        // With every slot full, the new trident is dropped into the world.
        assertHas(s.run("give-trident 2 Steve"), "world drops TRIDENT damage=0 data={riptide:tyagyn_level=2");
    }

    /**
     * Sets both keys on a bare trident, without lore, so the two levels can differ.
     */
    private static ItemStack tagged(int level, int active) {
        ItemStack item = new ItemStack(Material.TRIDENT);
        ItemMeta meta = item.getItemMeta();
        meta.getPersistentDataContainer().set(new NamespacedKey("riptide", "tyagyn_level"), PersistentDataType.INTEGER, level);
        meta.getPersistentDataContainer().set(new NamespacedKey("riptide", "active_tyagyn_level"), PersistentDataType.INTEGER, active);
        item.setItemMeta(meta);
        return item;
    }

    @Test
    void launchLevelDurabilityAndUntaggedThrows() throws Exception {
        StandIn s = new StandIn(plugins, null);
        s.run("join Steve");
        s.server.getPlayer("Steve").getInventory().setItem(0, tagged(2, 1));
        s.server.getPlayer("Steve").getInventory().setItem(1, tagged(3, 1));
        // For level 2 with active level 1 the active level sets speed and sound, yet the level-3
        // trident in slot 1 still goes at 4.5.
        assertHas(s.run("use Steve"), "length 1.5", "ITEM_TRIDENT_RIPTIDE_1");
        assertHas(s.run("hold Steve 1", "use Steve"), "length 4.5", "ITEM_TRIDENT_RIPTIDE_3");
        // 248 plus the 2 a dash costs makes 250, the default max-durability, and the trident
        // breaks after launching at 3.0.
        String broken = s.run("item Steve 2 trident riptide=2 damage=248", "click Steve 2", "hold Steve 2", "use Steve", "inv Steve");
        assertHas(broken, "Steve hears ENTITY_ITEM_BREAK", "length 3.0");
        assertFalse(broken.contains("Steve 2:"), broken);
        // An untagged trident is thrown as usual.
        assertHas(s.run("item Steve 3 trident", "hold Steve 3", "use Steve"), "Steve threw TRIDENT");
    }

    @Test
    void stashGoesToTheInventoryWhenTheOffHandIsTakenThenDrops() throws Exception {
        StandIn s = new StandIn(plugins, "dash-duration-ms: 200\n");
        // The off hand is refilled mid-dash, so the book returns to the inventory instead, in slot
        // 1.
        String out = s.run("join Steve", "give-trident 1 Steve", "item Steve off book", "use Steve", "item Steve off trident",
                "wait 1000", "inv Steve");
        assertHas(out, "Steve 1: ENCHANTED_BOOK", "Steve off: TRIDENT");
        // With slots 2 to 35 full, the next returning book is dropped.
        s.run(fill("Steve", 2, "trident"));
        assertHas(s.run("item Steve off book", "use Steve", "item Steve off trident", "wait 1000"), "world drops ENCHANTED_BOOK");
    }

    @Test
    void joinPickupAndEnchantingConvertVanillaRiptide() throws Exception {
        // Join, pickup and enchanting each convert; the book's stored enchantments end up empty.
        String out = new StandIn(plugins, null).run("join Steve", "item Steve 2 trident riptide=2", "quit Steve", "join Steve",
                "pickup Steve book riptide=3", "item Steve 3 trident", "enchant Steve 3 riptide=3 unbreaking=1", "inv Steve");
        assertHas(out, "Steve 2: TRIDENT damage=0 data={riptide:tyagyn_level=2", "Steve 0: ENCHANTED_BOOK damage=0 data={riptide:tyagyn_level=3",
                "stored={}", "Steve 3: TRIDENT damage=0 data={riptide:tyagyn_level=3, riptide:active_tyagyn_level=3");
        assertFalse(out.contains("RIPTIDE="), out);
    }

    @Test
    void anvilMergesLevelsEnchantmentsAndPenalties() throws Exception {
        // Slots 0 and 1 hold level 5, 2 level 2, 3 level 4, 4 a plain trident, 5 a penalty-3 book
        // and 6 a level-1 book.
        String out = new StandIn(plugins, null).run("join Steve", "give-trident 5 Steve", "give-trident 5 Steve",
                "give-trident 2 Steve", "give-trident 4 Steve", "item Steve 4 trident", "item Steve 5 book unbreaking=3 repair=3",
                "item Steve 6 book riptide=1 unbreaking=3 repair=1", "click Steve 6",
                "anvil Steve 0 1", "anvil Steve 2 3", "anvil Steve 4 2", "anvil Steve 5 6", "anvil Steve 2 4");
        List<String> results = out.lines().filter(line -> line.startsWith("anvil result")).toList();
        // 5 and 5 stay 5; 2 and 4 give the higher level, 4.
        assertTrue(results.get(0).contains("tyagyn_level=5, riptide:active_tyagyn_level=5"), results.get(0));
        assertTrue(results.get(1).contains("tyagyn_level=4, riptide:active_tyagyn_level=4"), results.get(1));
        // A level on the right passes to a plain trident on the left.
        assertTrue(results.get(2).contains("tyagyn_level=2, riptide:active_tyagyn_level=2"), results.get(2));
        // Penalties 3 and 1 give 7, and 0 and 0 gave 1 in JobsTest: both fit twice the larger plus
        // one.
        assertTrue(results.get(3).contains("tyagyn_level=1") && results.get(3).contains("repair=7")
                && results.get(3).endsWith("stored={UNBREAKING=3} cost 9"), results.get(3));
        // The reverse, with a plain trident on the right, gives nothing.
        assertEquals("anvil result null cost 0", results.get(4));
    }

    @Test
    void deathDropsOrKeepsTheStash() throws Exception {
        StandIn s = new StandIn(plugins, null);
        // The level-3 trident drops with its dash damage and the stashed book drops too; the
        // level-5 one does not.
        String dropped = s.run("join Steve", "give-trident 3 Steve", "give-trident 5 Steve", "item Steve off book", "use Steve", "die Steve");
        assertHas(dropped, "world drops TRIDENT damage=2 data={riptide:tyagyn_level=3", "world drops ENCHANTED_BOOK");
        assertFalse(dropped.contains("tyagyn_level=5"), dropped);
        assertHas(s.run("give-trident 3 Steve", "item Steve off book", "use Steve", "die Steve keep", "inv Steve"),
                "Steve off: ENCHANTED_BOOK");
        // The level-5 trident goes to the off hand and is stashed by the dash; a keep-inventory
        // death loses it.
        String lost = s.run("give-trident 5 Steve", "hold Steve 1", "swap Steve", "hold Steve 0", "use Steve", "die Steve keep", "inv Steve");
        assertFalse(lost.contains("Steve off:") || lost.contains("tyagyn_level=5"), lost);
    }

    @Test
    void loreLanguageSetting() throws Exception {
        // eng, and an unknown value like de, give RIPTIDE even to a ru_ru client; each setting
        // gets its own folder.
        for (String[] setting : new String[][] {{"ru", JobsTest.TYAGYN}, {"eng", JobsTest.RIPTIDE}, {"de", JobsTest.RIPTIDE}}) {
            File folder = new File(plugins, setting[0]);
            String out = new StandIn(folder, "messages:\n  language: " + setting[0] + "\n").run("join Ivan ru_ru",
                    "item Ivan 0 trident riptide=1", "click Ivan 0", "inv Ivan");
            assertHas(out, "lore=[" + setting[1] + " I]");
        }
        // Without the setting, a hopper conversion gives RIPTIDE even though a ru_ru player is
        // online.
        assertHas(new StandIn(plugins, null).run("join Ivan ru_ru", "hopper trident riptide=2"), "lore=[" + JobsTest.RIPTIDE + " II]");
    }

    @Test
    void repositoryRoundTripsAndForgetsEmptySaves() throws Exception {
        RiptideRepository repository = new RiptideRepository(plugins);
        UUID steve = uuid("Steve");
        ItemStack trident = tagged(4, 2);
        repository.save(Map.of(steve, new RestoreData(trident, 7), uuid("Alex"), new RestoreData(new ItemStack(Material.ENCHANTED_BOOK), -1)));
        Map<UUID, RestoreData> loaded = repository.load();
        assertEquals(7, loaded.get(steve).slot());
        assertEquals(-1, loaded.get(uuid("Alex")).slot());
        assertEquals(trident.toString(), loaded.get(steve).item().toString());
        // load consumes the file, so a second load is empty.
        assertTrue(repository.load().isEmpty());
        repository.save(Map.of(steve, new RestoreData(trident, 7)));
        // Saving an empty map removes the file the previous save left.
        repository.save(Map.of());
        assertFalse(new File(plugins, "temp_restores.dat").exists());
    }

    @Test
    void configDefaultsAndMessages() {
        RiptideConfig defaults = new RiptideConfig(new FileConfiguration(null));
        // List.of compares boxed values, so this also checks that the getters return int, double
        // and long.
        assertEquals(List.of(250, 1.5, 1000L), List.of(defaults.getMaxDurability(), defaults.getVelocityMultiplier(), defaults.getDashDurationMs()));
        assertEquals("code", defaults.getMessage("give-error", "code"));
        RiptideConfig set = new RiptideConfig(new FileConfiguration(Map.of("max-durability", 10, "messages", Map.of("give-error", "mine"))));
        assertEquals(10, set.getMaxDurability());
        // A messages section overrides a message; an absent key falls back to the argument, even
        // null.
        assertEquals("mine", set.getMessage("give-error", "code"));
        assertNull(set.getMessage("give-success", null));
    }
}
