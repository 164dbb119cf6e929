// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.DimensionDataStorage, written for RAD Companion from its calls.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Saved data of one level by name, kept in memory; read from {@code <dir>/<name>.dat} on first
 * use and written back there by save() when dirty.
 */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);

    private final Path dir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) {
        this.dir = dir;
    }

    /** The data under the name: cached, else loaded from its file, else created (and marked dirty). */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        T data = null;
        Path file = dir.resolve(name + ".dat");
        if (Files.isRegularFile(file)) {
            try (InputStream in = Files.newInputStream(file)) {
                CompoundTag root = NbtIo.m_128939_(in);
                data = load.apply(root.m_128469_("data"));
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Could not load saved data {}", file, e);
            }
        }
        if (data == null) data = create.get();
        cache.put(name, data);
        return data;
    }

    /** Writes every dirty saved data to its file. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            Path file = dir.resolve(e.getKey() + ".dat");
            try {
                Files.createDirectories(dir);
                try (OutputStream out = Files.newOutputStream(file)) {
                    NbtIo.m_128947_(root, out);
                }
                data.setClean();
            } catch (IOException ex) {
                LOGGER.error("Could not save saved data {}", file, ex);
            }
        }
    }

    public Path dir() {
        return dir;
    }
}
