/*
 * Checks TriggerBus: after install, Forge dimension-change and item-pickup events reach
 * subscribers as TriggerEvents, even if one listener throws, and stats counts them per type. It
 * also checks how TriggerEvent.matches compares a target with the event's id, its aliases and item
 * tags.
 */
package com.belrozo.radcompanion.core.trigger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.tags.TagTable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TriggerBusTest {
    @TempDir Path dir;

    private static ResourceKey<Level> dim(String path) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", path));
    }

    @Test
    void forgeEventsReachSubscribersAsTriggers() {
        MinecraftServer server = new MinecraftServer(dir);
        ServerPlayer p = new ServerPlayer(server, server.addLevel(dim("overworld")), new GameProfile(UUID.randomUUID(), "Dev"));
        TriggerBus.install();
        // A second install must not register the handlers twice, or each post below would give two
        // events.
        TriggerBus.install(); // idempotent: one event each below
        List<TriggerEvent> got = new ArrayList<>();
        TriggerBus.subscribe(TriggerBus.DIMENSION, got::add);
        TriggerBus.subscribe(TriggerBus.ITEM_FIND, got::add);
        // This listener throws on every item_find; the other subscribers and the later posts must
        // still run.
        TriggerBus.subscribe(TriggerBus.ITEM_FIND, e -> { throw new IllegalStateException("a failing listener"); });

        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(p, dim("overworld"), dim("the_nether")));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(p, new ItemStack(Items.f_42009_, 16)));
        // Picking up ItemStack.f_41583_ gives no trigger, so only two events arrive.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.ItemPickupEvent(p, ItemStack.f_41583_));

        assertEquals(2, got.size());
        assertEquals("minecraft:the_nether", got.get(0).target());
        // The stack from Items.f_42009_ reports its id minecraft:chest as the target, with the
        // stack count 16 as the value.
        assertEquals("minecraft:chest", got.get(1).target());
        assertEquals(16, got.get(1).value());
        // Two item_find events are counted, the one with the stack of 16 and one more, which the
        // throwing listener's failure does not stop.
        assertEquals("dimension=1, item_find=2", TriggerBus.stats());
    }

    @Test
    void matchesExactIdsAliasesAndTags() {
        ItemStack chest = new ItemStack(Items.f_42009_);
        // Puts minecraft:chest into the minecraft:storage item tag for the tag match below.
        TagTable.set(TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "storage")),
                List.of(new ResourceLocation("minecraft", "chest")));
        // The event carries the chest stack and the alias boss.
        TriggerEvent e = new TriggerEvent(null, "item_find", "minecraft:chest", 1, chest, Set.of("boss"));
        // Surrounding spaces are trimmed and case is ignored when comparing with the id.
        assertTrue(e.matches(" Minecraft:Chest "));
        // Aliases are matched without regard to case.
        assertTrue(e.matches("BOSS"));
        // A leading # makes the target an item tag, checked against the event's stack.
        assertTrue(e.matches("#minecraft:storage"));
        assertFalse(e.matches("#minecraft:logs"));
        // A tag name that is not valid gives false instead of an error.
        assertFalse(e.matches("#Bad Tag!"));
        assertFalse(e.matches(""));
        assertFalse(e.matches(null));
        // With no stack, a tag target never matches.
        assertFalse(new TriggerEvent(null, "dimension", "minecraft:the_nether", 0, null, Set.of()).matches("#minecraft:storage"));
    }
}
