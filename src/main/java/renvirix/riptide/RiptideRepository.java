/*
 * Persists pending item restores, keyed by player UUID, to one binary file in the data folder and
 * reads them back once. save writes a count followed by one record per entry, and load must read
 * the fields in that exact order: the UUID as two longs, the slot, the byte length, then the
 * item's serialized bytes.
 */
package renvirix.riptide;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

public final class RiptideRepository {
    private final File file;
    
    public RiptideRepository(File dataFolder) {
        this.file = new File(dataFolder, "temp_restores.dat");
    }
    
    public Map<UUID, RestoreData> load() throws IOException {
        Map<UUID, RestoreData> loaded = new HashMap<>();
        // A missing file means nothing is pending, so an empty map is returned rather than an
        // error.
        if (!file.exists()) return loaded;
        
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            int size = in.readInt();
            for(int i = 0; i < size; i++) {
                long most = in.readLong();
                long least = in.readLong();
                UUID uuid = new UUID(most, least);
                int slot = in.readInt();
                int len = in.readInt();
                byte[] bytes = new byte[len];
                in.readFully(bytes);
                ItemStack item = ItemStack.deserializeBytes(bytes);
                // If a UUID appears twice in the file, only the last record read is kept.
                loaded.put(uuid, new RestoreData(item, slot));
            }
        }
        // This line is reached only after every record was read without an exception, so a failed
        // read leaves the file in place.
        file.delete(); // Удаляем после чтения
        return loaded;
    }
    
    public void save(Map<UUID, RestoreData> restores) throws IOException {
        // A null or empty map removes any stale file, so the next load returns nothing.
        if (restores == null || restores.isEmpty()) {
            if (file.exists()) file.delete();
            return;
        }
        
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeInt(restores.size());
            for (Map.Entry<UUID, RestoreData> entry : restores.entrySet()) {
                UUID uuid = entry.getKey();
                RestoreData data = entry.getValue();
                out.writeLong(uuid.getMostSignificantBits());
                out.writeLong(uuid.getLeastSignificantBits());
                out.writeInt(data.slot());
                byte[] bytes = data.item().serializeAsBytes();
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        }
    }
}
