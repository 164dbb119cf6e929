/*
 * Holds the mod's deferred registers for blocks, items, block entities, entities, sounds and
 * creative tabs, all under the rad_companion namespace, and attaches them to the mod bus in one
 * call. Content code queues entries on these registers and may call addToTab to list an item in
 * the single companion tab. The tab's icon and contents are built from that shared list only when
 * the game asks for them, so every addToTab call that should count has to run before then.
 */
package com.belrozo.radcompanion.core.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The one place the mod's game objects live, as {@link DeferredRegister}s. Items are
 * added to the single companion creative tab via {@link #addToTab}.
 */
public final class RadRegistries {
    private RadRegistries() {}

    /**
     * Every register uses the same namespace string, so ids come out as rad_companion:<name>.
     */
    public static final DeferredRegister<Block>          BLOCKS          = DeferredRegister.create(ForgeRegistries.BLOCKS, "rad_companion");
    public static final DeferredRegister<Item>           ITEMS            = DeferredRegister.create(ForgeRegistries.ITEMS, "rad_companion");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "rad_companion");
    public static final DeferredRegister<EntityType<?>>  ENTITIES         =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "rad_companion");
    public static final DeferredRegister<SoundEvent>     SOUNDS            =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "rad_companion");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.f_279569_, "rad_companion");

    /** Registered items that should appear in the companion tab. */
    private static final List<Supplier<? extends ItemLike>> TAB_ITEMS = new ArrayList<>();

    /**
     * Attaches each register to the given bus so its queued entries are added when that bus fires
     * the registry events; entries must be queued before those events run.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        ENTITIES.register(modBus);
        SOUNDS.register(modBus);
        CREATIVE_TABS.register(modBus);
    }

    /** Register content to appear in the companion creative tab. */
    public static void addToTab(Supplier<? extends ItemLike> item) {
        // Appends without any duplicate check; insertion order becomes the tab's order, and the
        // first entry also becomes the tab icon.
        TAB_ITEMS.add(item);
    }

    public static final RegistryObject<CreativeModeTab> MAIN_TAB = CREATIVE_TABS.register("main", () ->
            CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.rad_companion"))
                    .m_257737_(() -> TAB_ITEMS.isEmpty()
                            ? new ItemStack(Items.f_42517_)
                            : new ItemStack(TAB_ITEMS.get(0).get()))
                    .m_257501_((params, output) -> {
                        for (Supplier<? extends ItemLike> item : TAB_ITEMS) {
                            output.m_246326_(item.get());
                        }
                    })
                    .m_257652_());
}
