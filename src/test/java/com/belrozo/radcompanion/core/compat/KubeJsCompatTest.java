/*
 * Checks that KubeJsCompat.persistentData returns null for an item entity holding
 * ItemStack.f_41583_, made in a fresh overworld level of a bare MinecraftServer with no Game
 * started, the case the test names as running without KubeJS.
 */
package com.belrozo.radcompanion.core.compat;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.server.MinecraftServer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KubeJsCompatTest {
    @TempDir Path dir;

    @Test
    void withoutKubeJsThereIsNoPersistentData() {
        // A bare server in the temporary directory, with only the level the entity needs added.
        MinecraftServer server = new MinecraftServer(dir);
        ItemEntity entity = new ItemEntity(server.addLevel(ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation("minecraft", "overworld"))), 0, 64, 0, ItemStack.f_41583_);
        assertNull(KubeJsCompat.persistentData(entity));
    }
}
