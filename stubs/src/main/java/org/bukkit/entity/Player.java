// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

/** A player; what is sent or done to them prints with their name. */
public final class Player implements Entity, CommandSender {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private String locale = "en_us";
    private boolean online;

    public Player(Server server, String name) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public World getWorld() {
        return server.getWorld();
    }

    /** Standing at the spawn, looking straight ahead along z. */
    public Location getLocation() {
        // Fixed here at 0, 64, 0 facing +z; Paper returns the player's real position and view.
        return new Location(getWorld(), 0, 64, 0, new Vector(0, 0, 1));
    }

    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public void setVelocity(Vector velocity) {
        server.print(name + " velocity " + velocity + " length " + velocity.length());
    }

    public void startRiptideAttack(int duration, float damage, ItemStack item) {
        server.print(name + " riptide attack for " + duration + " ticks");
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print(name + " hears " + sound);
    }

    /**
     * Empty here; in Paper this resends the inventory to the client.
     */
    public void updateInventory() {
    }
}
