/*
 * Each test starts the plug-in through StandIn on its own temporary plugins folder, runs console
 * lines and checks what they printed, so expectations match the printed form of items, vectors and
 * lists. Stash tests write temp_restores.dat with RiptideRepository before the start, since
 * stashes are picked up then.
 */
package renvirix.riptide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test for each use of the plug-in by a server owner or player, driven through the stand-in server's console. */
class JobsTest {
    static final String LEVELS = "[1, 2, 3, 4, 5, I, II, III, IIII, IIIII]";
    static final String RIPTIDE = "Riptid\u0435";
    static final String TYAGYN = "\u0422\u044f\u0433y\u043d";

    @TempDir
    File plugins;

    /** The id the stand-in server gives the player of that name. */
    static UUID uuid(String name) {
        // The id comes from the name alone, so the null server is never used and the id matches a
        // player of that name who joins later.
        return new Player(null, name).getUniqueId();
    }

    static int count(String out, String text) {
        // Limit -1 keeps trailing empty pieces, so a match at the end counts: "a,b," split on ","
        // gives three pieces, so two matches.
        return out.split(Pattern.quote(text), -1).length - 1;
    }

    static void assertHas(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), "no '" + part + "' in:\n" + out);
    }

    /**
     * mkdirs follows the constructor, so the folder need only exist by the time of save.
     */
    private RiptideRepository saveStash(String player) throws Exception {
        RiptideRepository repository = new RiptideRepository(new File(plugins, "Riptide"));
        new File(plugins, "Riptide").mkdirs();
        repository.save(Map.of(uuid(player), new RestoreData(new ItemStack(Material.ENCHANTED_BOOK), -1)));
        return repository;
    }

    @Test
    void startWritesConfigAndHandsBackSavedStashes() throws Exception {
        saveStash("Steve");
        StandIn s = new StandIn(plugins, null);
        assertTrue(new File(plugins, "Riptide/config.yml").isFile());
        // Only after the restore message appears is the stash file expected to be gone.
        s.awaitOutput("Успешно восстановлено 1 активных полетов.");
        assertFalse(new File(plugins, "Riptide/temp_restores.dat").exists());
        assertHas(s.run("join Steve", "inv Steve"), "Steve off: ENCHANTED_BOOK");
    }

    @Test
    void stopGivesStashesBackToOnlinePlayersAndSavesTheRest() throws Exception {
        RiptideRepository repository = saveStash("Alex");
        // A minute-long dash keeps the trident stashed until stop.
        StandIn s = new StandIn(plugins, "dash-duration-ms: 60000\n");
        s.awaitOutput("восстановлено 1");
        String out = s.run("join Steve", "give-trident 3 Steve", "item Steve off trident", "use Steve", "stop", "inv Steve");
        assertHas(out, "Steve off: TRIDENT");
        // Steve got his trident back on stop, so only offline Alex stays saved.
        assertEquals(Set.of(uuid("Alex")), repository.load().keySet());
    }

    @Test
    void giveTridentTagsANewTrident() throws Exception {
        // original_lore is empty because the new trident had no lore.
        String out = new StandIn(plugins, null).run("join Steve", "give-trident iii Steve", "inv Steve");
        assertHas(out, "Вы успешно выдали игроку Steve трезубец с зачарованием Тягун (III)",
                "Steve 0: TRIDENT damage=0 data={riptide:tyagyn_level=3, riptide:active_tyagyn_level=3, riptide:original_lore=}",
                "lore=[" + TYAGYN + " III]");
    }

    @Test
    void deleteTridentRemovesTheLevelAndBringsBackOwnLore() throws Exception {
        String out = new StandIn(plugins, null).run("join Steve", "item Steve 0 trident riptide=2 lore=Old", "click Steve 0",
                "Steve: /delete-trident ii", "inv Steve");
        assertHas(out, "Вы успешно удалили уровень II для Тягуна.", "Steve 0: TRIDENT damage=0 data={}", "lore=[Old]");
    }

    @Test
    void tabCompletionListsLevelsAndPlayers() throws Exception {
        String out = new StandIn(plugins, null).run("join Steve", "tab give-trident", "tab Steve /give-trident 1 ",
                "tab delete-trident ", "tab give-trident 1 Steve ");
        // skip(1) drops the join's line; a bare command completes the first argument, the second
        // lists online players, a third gets nothing.
        assertEquals(List.of(LEVELS, "[Steve]", LEVELS, "[]"), out.lines().skip(1).toList());
    }

    @Test
    void versionRiptideAnswersInsteadOfTheServer() throws Exception {
        String out = new StandIn(plugins, null).run("join Steve", "Steve: /version riptide", "Steve: /VER Riptide");
        // The plug-in answers both aliases, in lower or upper case; the server's own version line
        // never prints.
        assertEquals(2, count(out, "[Steve] [Riptide] Версия: 1.21.3+"), out);
        assertHas(out, "[Steve] Автор: PluginAuthor");
        assertFalse(out.contains("This server is running"), out);
    }

    @Test
    void dashLaunchesThePlayerAndStashesTheOffHand() throws Exception {
        String out = new StandIn(plugins, null).run("join Steve", "give-trident 3 Steve", "item Steve off book", "use Steve", "inv Steve");
        // Level 3 launches at length 4.5 along the facing and costs 2 damage; the off-hand book is
        // stashed, so there is no off-hand line.
        assertHas(out, "Steve velocity Vector[x=0.0, y=0.0, z=4.5] length 4.5", "Steve riptide attack",
                "world plays ITEM_TRIDENT_RIPTIDE_3", "Steve 0: TRIDENT damage=2");
        assertFalse(out.contains("threw") || out.contains("Steve off:"), out);
    }

    @Test
    void offHandComesBackAfterTheDash() throws Exception {
        StandIn s = new StandIn(plugins, "dash-duration-ms: 200\n");
        // During a 200 ms dash the swap is refused; a second later the book is back and swapping
        // works.
        assertHas(s.run("join Steve", "give-trident 1 Steve", "item Steve off book", "use Steve", "swap Steve"), "Steve swap refused");
        assertHas(s.run("wait 1000", "inv Steve", "swap Steve"), "Steve off: ENCHANTED_BOOK", "Steve swapped hands");
    }

    @Test
    void vanillaRiptideIsConvertedOnClick() throws Exception {
        String out = new StandIn(plugins, null).run("join Steve", "item Steve 1 trident riptide=2 lore=Old", "click Steve 1", "inv Steve");
        // Vanilla Riptide 2 becomes hidden Unbreaking 3, with the level name before the old lore,
        // which is kept in original_lore.
        assertHas(out, "Steve 1: TRIDENT damage=0 data={riptide:tyagyn_level=2, riptide:active_tyagyn_level=2, riptide:original_lore=Old}"
                + " enchants={UNBREAKING=3} flags=[HIDE_ENCHANTS] repair=0 lore=[" + RIPTIDE + " II, Old]");
    }

    @Test
    void anvilMergesEqualLevelsUpward() throws Exception {
        String out = new StandIn(plugins, null).run("join Steve", "give-trident 3 Steve", "give-trident 3 Steve", "anvil Steve 0 1");
        // Equal levels 3 and 3 give 4, repair penalty 1, cost 5.
        assertHas(out, "anvil result TRIDENT damage=0 data={riptide:tyagyn_level=4, riptide:active_tyagyn_level=4, riptide:original_lore=}"
                + " enchants={UNBREAKING=3} flags=[HIDE_ENCHANTS] repair=1 lore=[" + RIPTIDE + " IIII] cost 5");
    }

    @Test
    void deathLosesTridentsAboveLevelThree() throws Exception {
        String out = new StandIn(plugins, null).run("join Steve", "give-trident 3 Steve", "give-trident 5 Steve", "die Steve keep", "inv Steve");
        // On a keep-inventory death the level-3 trident stays and the level-5 one is gone.
        assertHas(out, "Steve 0: TRIDENT");
        assertFalse(out.contains("Steve 1:"), out);
    }

    @Test
    void loreFollowsTheClientLocale() throws Exception {
        String out = new StandIn(plugins, null).run("join Ivan ru_ru", "join Steve", "item Ivan 0 trident riptide=1",
                "item Steve 0 trident riptide=1", "click Ivan 0", "click Steve 0", "inv Ivan", "inv Steve");
        // The same item gets TYAGYN for Ivan's ru_ru client and RIPTIDE for Steve's en_us.
        assertHas(out, "lore=[" + TYAGYN + " I]", "lore=[" + RIPTIDE + " I]");
    }
}
