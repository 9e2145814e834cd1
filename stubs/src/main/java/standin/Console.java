// Stand-in for a Paper server's host, not the real one: loads plugins/*.jar and turns console lines into
// commands and player actions, each firing the event the real server fires.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Trident;
import org.bukkit.event.Event;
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
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.Repairable;

/** Runs console lines, each followed by one server tick; README.md lists them. */
public final class Console {
    private static final Pattern PLAYER_COMMAND = Pattern.compile("(\\S+): (/.*)");
    private static final Pattern PLAYER_TAB = Pattern.compile("(\\S+) /(.*)");
    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /** Loads and enables the jars in ./plugins, then runs standard input's lines until stop or its end. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        server.loadJars(new File("plugins"));
        server.enable();
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
            console.run(line == null ? "stop" : line);
        } while (line != null && !line.trim().equals("stop"));
        System.exit(0);
    }

    /** Runs one console line, then one tick. */
    public void run(String line) {
        try {
            handle(line);
        } catch (Exception e) {
            server.print("Error in '" + line + "': " + e);
        }
        server.tick();
    }

    private void handle(String line) throws InterruptedException {
        String[] w = line.trim().split(" +");
        Matcher said = PLAYER_COMMAND.matcher(line.trim());
        if (said.matches()) {
            Player player = online(said.group(1));
            PlayerCommandPreprocessEvent event = call(new PlayerCommandPreprocessEvent(player, said.group(2)));
            if (!event.isCancelled()) server.dispatch(player, event.getMessage().substring(1));
            return;
        }
        switch (w[0]) {
            case "" -> { }
            case "stop" -> server.disable();
            case "wait" -> {
                long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                while (System.currentTimeMillis() < end) {
                    Thread.sleep(50);
                    server.tick();
                }
            }
            case "tab" -> {
                String rest = line.stripLeading().substring(3).replaceFirst("^ ", "");
                Matcher typed = PLAYER_TAB.matcher(rest);
                server.print(typed.matches() ? server.complete(online(typed.group(1)), typed.group(2)).toString()
                        : server.complete(server.getConsoleSender(), rest).toString());
            }
            case "join" -> {
                Player player = server.player(w[1]);
                player.setLocale(w.length > 2 ? w[2] : "en_us");
                player.setOnline(true);
                server.print(player.getName() + " joined the game");
                call(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                Player player = online(w[1]);
                call(new PlayerQuitEvent(player));
                player.setOnline(false);
                server.print(player.getName() + " left the game");
            }
            case "item" -> online(w[1]).getInventory().setItem(slot(w[2]), item(w, 3, line));
            case "hold" -> online(w[1]).getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
            case "use" -> use(online(w[1]), w.length > 2);
            case "swap" -> {
                Player player = online(w[1]);
                PlayerInventory inventory = player.getInventory();
                if (call(new PlayerSwapHandItemsEvent(player)).isCancelled()) {
                    server.print(player.getName() + " swap refused");
                } else {
                    ItemStack main = inventory.getItemInMainHand();
                    inventory.setItemInMainHand(inventory.getItemInOffHand());
                    inventory.setItemInOffHand(main);
                    server.print(player.getName() + " swapped hands");
                }
            }
            case "tp" -> {
                Player player = online(w[1]);
                // No position changes here, while a real uncancelled teleport moves the player.
                if (!call(new PlayerTeleportEvent(player)).isCancelled()) server.print(player.getName() + " teleported");
            }
            case "die" -> die(online(w[1]), w.length > 2);
            case "click" -> {
                Player player = online(w[1]);
                ItemStack current = player.getInventory().getItem(slot(w[2]));
                ItemStack cursor = new ItemStack(Material.AIR);
                // Nothing moves after this event here, cancelled or not, whereas a real
                // uncancelled click moves items.
                call(w.length > 3 ? new InventoryCreativeEvent(player, current, cursor) : new InventoryClickEvent(player, current, cursor));
            }
            case "pickup" -> {
                Player player = online(w[1]);
                Item ground = new Item(item(w, 2, line));
                if (!call(new EntityPickupItemEvent(player, ground)).isCancelled()) {
                    player.getInventory().addItem(ground.getItemStack());
                    server.print(player.getName() + " picked up " + ground.getItemStack());
                }
            }
            case "hopper" -> {
                Item ground = new Item(item(w, 1, line));
                // The item is only printed here, while a real hopper moves an uncancelled pickup
                // into its own inventory.
                if (!call(new InventoryPickupItemEvent(ground)).isCancelled()) server.print("hopper took " + ground.getItemStack());
            }
            case "anvil" -> {
                Player player = online(w[1]);
                PlayerInventory inventory = player.getInventory();
                AnvilInventory anvil = new AnvilInventory(inventory.getItem(slot(w[2])), inventory.getItem(slot(w[3])));
                PrepareAnvilEvent event = call(new PrepareAnvilEvent(List.of(player), anvil));
                // No result or cost is computed here, so this prints only what listeners set, null
                // and 0 otherwise, while the real server computes both before the event.
                server.print("anvil result " + event.getResult() + " cost " + anvil.getRepairCost());
            }
            case "enchant" -> {
                Player player = online(w[1]);
                ItemStack item = player.getInventory().getItem(slot(w[2]));
                Map<Enchantment, Integer> added = new LinkedHashMap<>();
                for (int i = 3; i < w.length; i++) {
                    String[] pair = w[i].split("=");
                    added.put(Enchantment.valueOf(pair[0].toUpperCase()), Integer.parseInt(pair[1]));
                }
                if (!call(new EnchantItemEvent(player, item, added)).isCancelled()) {
                    ItemMeta meta = item.getItemMeta();
                    added.forEach((enchantment, level) -> enchant(meta, enchantment, level));
                    item.setItemMeta(meta);
                }
            }
            case "inv" -> {
                Player player = online(w[1]);
                ItemStack[] contents = player.getInventory().getContents();
                for (int i = 0; i < contents.length; i++) {
                    if (contents[i] != null) server.print(player.getName() + " " + (i == PlayerInventory.OFF_HAND ? "off" : i) + ": " + contents[i]);
                }
            }
            default -> server.dispatch(server.getConsoleSender(), line);
        }
    }

    /** A right-click with the trident in hand: the trident is thrown unless a listener cancels the launch. */
    private void use(Player player, boolean offHand) {
        PlayerInventory inventory = player.getInventory();
        ItemStack hand = offHand ? inventory.getItemInOffHand() : inventory.getItemInMainHand();
        if (hand.getType() != Material.TRIDENT) {
            server.print(player.getName() + " holds no trident");
        } else if (!call(new ProjectileLaunchEvent(new Trident(player, hand.clone()))).isCancelled()) {
            if (offHand) inventory.setItemInOffHand(null);
            else inventory.setItemInMainHand(null);
            server.print(player.getName() + " threw " + hand);
        }
    }

    /** Without keep-inventory the inventory becomes the drops, which fall after the event. */
    private void die(Player player, boolean keepInventory) {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : keepInventory ? new ItemStack[0] : player.getInventory().getContents()) {
            if (item != null) drops.add(item);
        }
        server.print(player.getName() + " died");
        PlayerDeathEvent event = call(new PlayerDeathEvent(player, drops, keepInventory));
        if (!keepInventory) {
            player.getInventory().clear();
            event.getDrops().forEach(drop -> player.getWorld().dropItemNaturally(player.getLocation(), drop));
        }
    }

    private <T extends Event> T call(T event) {
        return server.getPluginManager().callEvent(event);
    }

    private Player online(String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static int slot(String slot) {
        return slot.equals("off") ? PlayerInventory.OFF_HAND : Integer.parseInt(slot);
    }

    /** An item from w[from] on: trident, book or air, then riptide=N, unbreaking=N, damage=N, repair=N, lore=TEXT (the rest of the line). */
    private static ItemStack item(String[] w, int from, String line) {
        ItemStack item = new ItemStack(Material.valueOf(w[from].equals("book") ? "ENCHANTED_BOOK" : w[from].toUpperCase()));
        ItemMeta meta = item.getItemMeta();
        for (int i = from + 1; meta != null && i < w.length; i++) {
            String[] pair = w[i].split("=", 2);
            switch (pair[0]) {
                case "lore" -> {
                    meta.lore(List.of(Component.text(line.substring(line.indexOf("lore=") + 5).trim())));
                    i = w.length;
                }
                case "damage" -> ((Damageable) meta).setDamage(Integer.parseInt(pair[1]));
                case "repair" -> ((Repairable) meta).setRepairCost(Integer.parseInt(pair[1]));
                default -> enchant(meta, Enchantment.valueOf(pair[0].toUpperCase()), Integer.parseInt(pair[1]));
            }
        }
        if (meta != null) item.setItemMeta(meta);
        return item;
    }

    /** A book stores the enchantment, anything else has it. */
    private static void enchant(ItemMeta meta, Enchantment enchantment, int level) {
        if (meta instanceof EnchantmentStorageMeta book) book.addStoredEnchant(enchantment, level, true);
        else meta.addEnchant(enchantment, level, true);
    }
}
