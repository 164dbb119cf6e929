// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items, written for RAD Companion from its calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Items {
    // Ids come from the mod's own comments and notes where they tell which item a field is;
    // the rest are registered under a plain id made from the field name.
    public static final Item f_41852_ = register("air");
    public static final Item f_42393_ = register("netherite_sword");
    public static final Item f_42412_ = register("arrow");
    public static final Item f_42009_ = register("chest");
    public static final Item f_42775_ = register("smithing_table");
    public static final Item f_151049_ = register("f_151049_");
    public static final Item f_42025_ = register("f_42025_");
    public static final Item f_42108_ = register("f_42108_");
    public static final Item f_42116_ = register("f_42116_");
    public static final Item f_42127_ = register("f_42127_");
    public static final Item f_42383_ = register("f_42383_");
    public static final Item f_42388_ = register("f_42388_");
    public static final Item f_42402_ = register("f_42402_");
    public static final Item f_42516_ = register("paper");
    public static final Item f_42517_ = register("f_42517_");
    public static final Item f_42522_ = register("f_42522_");
    public static final Item f_42587_ = register("f_42587_");
    public static final Item f_42612_ = register("f_42612_");
    public static final Item f_42614_ = register("writable_book");
    public static final Item f_42678_ = register("f_42678_");
    public static final Item f_42686_ = register("f_42686_");
    public static final Item f_42690_ = register("f_42690_");
    public static final Item f_42747_ = register("f_42747_");

    static {
        register("stick"); // named by the mod's data (the Big Stick item effect)
    }

    static {
        // Items the mailbox's shipped letters and codex entries name (rewards, triggers, relics).
        for (String path : new String[]{"bread", "golden_apple", "diamond", "compass", "blaze_rod", "ender_eye"}) {
            register(path);
        }
    }

    private static Item register(String path) {
        Item item = new Item(new Item.Properties());
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", path), item);
        return item;
    }

    /** Stand-in: loads the class so every constant above is registered. */
    public static void bootstrap() {
    }
}
