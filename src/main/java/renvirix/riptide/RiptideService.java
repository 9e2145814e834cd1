/*
 * Tracks players whose item was taken away for a dash and puts the item back once a deadline
 * passes. Each entry in a concurrent map pairs a RestoreData (an item and a slot) with an absolute
 * restore time in milliseconds. addDash registers entries and lazily starts a repeating scheduler
 * task; the task restores expired entries and cancels itself once the map is empty. Entries can
 * also end early, either restored at once or handed back to the caller. A snapshot of pending
 * restores can be taken in the map form the repository saves.
 */
package renvirix.riptide;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

public final class RiptideService {
    private final Riptide plugin;
    private final RiptideConfig config;
    private final RiptideRepository repository;
    
    /**
     * The map is keyed by player UUID; a second addDash for the same player replaces the earlier
     * entry along with its RestoreData.
     */
    private final Map<UUID, DashData> activeDashes = new ConcurrentHashMap<>();
    private BukkitTask tickerTask = null;
    
    public RiptideService(Riptide plugin, RiptideConfig config, RiptideRepository repository) {
        this.plugin = plugin;
        this.config = config;
        this.repository = repository;
    }
    
    public Map<UUID, RestoreData> getActiveRestoresSnapshot() {
        Map<UUID, RestoreData> snapshot = new HashMap<>();
        for(Map.Entry<UUID, DashData> entry : activeDashes.entrySet()) {
            snapshot.put(entry.getKey(), entry.getValue().restore());
        }
        return snapshot;
    }
    
    public void addDashes(Map<UUID, RestoreData> restored) {
        // Every reloaded restore gets a full fresh duration counted from now, not its remaining
        // time; with a 3000 ms duration, each entry is due 3000 ms after this call.
        long now = System.currentTimeMillis();
        for(Map.Entry<UUID, RestoreData> entry : restored.entrySet()) {
            addDash(entry.getKey(), entry.getValue(), now + config.getDashDurationMs());
        }
    }
    
    public void addDash(UUID uuid, RestoreData restore, long restoreTime) {
        activeDashes.put(uuid, new DashData(restore, restoreTime));
        if (tickerTask == null) {
            // The task runs every 5 server ticks (a quarter second at 20 ticks per second), so a
            // restore can happen up to that long after its deadline.
            tickerTask = plugin.getServer().getScheduler().runTaskTimer(plugin, this::tickDashes, 5L, 5L);
        }
    }
    
    public void restoreOffhand(Player player) {
        // This puts the item back in whatever slot the RestoreData recorded, which is not
        // necessarily the off hand.
        DashData dash = activeDashes.remove(player.getUniqueId());
        if(dash != null) {
            restoreDirect(player, dash.restore());
        }
        checkTickerShutdown();
    }
    
    public RestoreData removeDash(UUID uuid) {
        DashData dash = activeDashes.remove(uuid);
        if(dash != null) {
            checkTickerShutdown();
            // The item is not given back here; the caller receives the RestoreData and must handle
            // it.
            return dash.restore();
        }
        return null;
    }
    
    public void checkTickerShutdown() {
        if (activeDashes.isEmpty() && tickerTask != null) {
            tickerTask.cancel();
            tickerTask = null;
        }
    }
    
    private void tickDashes() {
        if (activeDashes.isEmpty()) {
            checkTickerShutdown();
            return;
        }
        long now = System.currentTimeMillis();
        
        for (Map.Entry<UUID, DashData> entry : activeDashes.entrySet()) {
            if (now >= entry.getValue().restoreTime()) {
                UUID uuid = entry.getKey();
                // A ConcurrentHashMap allows removal during iteration; the null check skips an
                // entry that another call already removed.
                DashData dash = activeDashes.remove(uuid);
                if (dash != null) {
                    Player p = plugin.getServer().getPlayer(uuid);
                    // If the player cannot be found, the entry is discarded without its item being
                    // restored.
                    if (p != null) restoreDirect(p, dash.restore());
                }
            }
        }
        checkTickerShutdown();
    }
    
    private void restoreDirect(Player p, RestoreData data) {
        if (!p.isOnline()) return;
        ItemStack it = data.item();
        int s = data.slot();
        
        // A slot of -1 stands for the off hand.
        if (s == -1) {
            ItemStack curr = p.getInventory().getItemInOffHand();
            if (curr.getType() == Material.AIR) {
                p.getInventory().setItemInOffHand(it);
            } else {
                // addItem returns the stacks that did not fit, and those are dropped at the
                // player's location.
                for (ItemStack drop : p.getInventory().addItem(it).values()) {
                    p.getWorld().dropItemNaturally(p.getLocation(), drop);
                }
            }
        } else {
            ItemStack curr = p.getInventory().getItem(s);
            // An occupied target slot is never overwritten; the item goes to free inventory space
            // instead.
            if (curr != null && curr.getType() != Material.AIR) {
                for (ItemStack drop : p.getInventory().addItem(it).values()) {
                    p.getWorld().dropItemNaturally(p.getLocation(), drop);
                }
            } else {
                p.getInventory().setItem(s, it);
            }
        }
        p.updateInventory();
    }
    
    public boolean hasActiveDash(UUID uuid) {
        return activeDashes.containsKey(uuid);
    }
}
