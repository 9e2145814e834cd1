// Stand-in for the Paper API, not the real one: only what the plug-in calls.
package org.bukkit.inventory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** An item; its meta is handed out and taken in as copies, as on the real server. */
public class ItemStack implements Serializable {
    private final Material type;
    private StandInMeta meta;

    public ItemStack(Material type) {
        this.type = type;
        this.meta = type == Material.AIR ? null : type == Material.ENCHANTED_BOOK ? new StandInMeta.Book() : new StandInMeta();
    }

    public Material getType() {
        return type;
    }

    /** A copy of the meta, null for air. */
    public ItemMeta getItemMeta() {
        return meta == null ? null : meta.copy();
    }

    public boolean setItemMeta(ItemMeta meta) {
        // Null throws here, unlike Paper, where a null meta clears the item's meta.
        this.meta = ((StandInMeta) meta).copy();
        return true;
    }

    @Override
    public ItemStack clone() {
        return deserializeBytes(serializeAsBytes());
    }

    public byte[] serializeAsBytes() {
        // The bytes are Java object serialization here, not Paper's own item format.
        return write(this);
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        return (ItemStack) read(bytes);
    }

    static byte[] write(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    static Object read(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return type + (meta == null ? "" : " " + meta);
    }
}
