// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.storage.LevelResource, written for RAD Companion from its calls.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** The world's datapacks folder. */
    public static final LevelResource f_78180_ = new LevelResource("datapacks");
    /** The world's generated folder (saved structure templates). */
    public static final LevelResource f_78179_ = new LevelResource("generated");

    private final String id;

    public LevelResource(String id) {
        this.id = id;
    }

    /** The folder name under the world folder (stand-in accessor). */
    public String id() {
        return id;
    }

    @Override
    public String toString() {
        return "/" + id;
    }
}
