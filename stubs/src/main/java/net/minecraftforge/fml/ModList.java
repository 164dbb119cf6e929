// Stand-in for Forge 1.20.1's net.minecraftforge.fml.ModList, written for RAD Companion from its calls.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.forgespi.language.IModInfo;

/**
 * The mods loaded in this session: minecraft, forge and rad_companion, plus the ids the start adds
 * with {@link #addMod} (for plain stand-ins of other mods). Any other id is not loaded.
 */
public class ModList {
    private record ModInfo(String modId, String displayName) implements IModInfo {
        @Override
        public String getModId() {
            return modId;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }
    }

    private static final ModList INSTANCE = new ModList();
    private static final List<IModInfo> MODS = new ArrayList<>(List.of(
            new ModInfo("minecraft", "Minecraft"),
            new ModInfo("forge", "Forge"),
            new ModInfo("rad_companion", "RAD Companion")));

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Marks another mod id as loaded (the start calls this). */
    public static synchronized void addMod(String modId, String displayName) {
        if (!get().isLoaded(modId)) {
            MODS.add(new ModInfo(modId, displayName));
        }
    }

    public synchronized boolean isLoaded(String modId) {
        for (IModInfo info : MODS) {
            if (info.getModId().equals(modId)) {
                return true;
            }
        }
        return false;
    }

    public synchronized List<IModInfo> getMods() {
        return List.copyOf(MODS);
    }

    public synchronized int size() {
        return MODS.size();
    }
}
