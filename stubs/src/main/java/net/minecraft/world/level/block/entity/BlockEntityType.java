// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.BlockEntityType, written for RAD Companion from its calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntityType<T extends BlockEntity> {
    /** Stand-in: the type of sign block entities, registered as minecraft:sign. */
    public static final BlockEntityType<SignBlockEntity> SIGN =
            ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("minecraft", "sign"), new BlockEntityType<>());
}
