// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.Blocks, written for RAD Companion from its calls.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    // Ids come from the mod's own comments and names where they tell which block a field is;
    // the rest are registered under a plain id made from the field name.
    public static final Block f_50016_ = register("air");
    public static final Block f_50677_ = register("structure_block");
    public static final Block f_50682_ = register("lantern");
    public static final Block f_152492_ = register("f_152492_");
    public static final Block f_152544_ = register("f_152544_");
    public static final Block f_152550_ = register("f_152550_");
    public static final Block f_152555_ = register("polished_deepslate");
    public static final Block f_50078_ = register("bookshelf");
    public static final Block f_50079_ = register("f_50079_");
    public static final Block f_50222_ = register("stone_bricks");
    public static final Block f_50454_ = register("f_50454_");
    public static final Block f_50652_ = register("f_50652_");
    public static final Block f_50678_ = register("f_50678_");
    public static final Block f_50681_ = register("f_50681_");
    public static final Block f_50730_ = register("f_50730_");
    // Stand-in only: blocks the mod's data names (the sanctum_usable tag's lever; the wall sign its
    // room structures mark exhibits with), so they can be placed and read.
    public static final Block LEVER = register("lever");
    public static final Block OAK_WALL_SIGN = register("oak_wall_sign", new WallSignBlock());

    private static Block register(String path) {
        return register(path, new Block());
    }

    private static Block register(String path, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", path), block);
        return block;
    }

    /** Stand-in: loads the class so every constant above is registered. */
    public static void bootstrap() {
    }
}
