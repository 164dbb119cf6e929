/*
 * Client hooks for the Tigerclucker armour. armorExtensions hands the game an extension that
 * renders worn pieces with one GeckoLib armour renderer, built from the shared tigerclucker
 * geometry. piecesWorn asks TigercluckerSet how many pieces the local player wears.
 */
package com.belrozo.radcompanion.module.items.client;

import com.belrozo.radcompanion.core.RadIds;
import com.belrozo.radcompanion.module.items.item.TigercluckerArmorItem;
import com.belrozo.radcompanion.module.items.set.TigercluckerSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.model.DefaultedItemGeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

/**
 * Client-side model hook for the GeckoLib Tigerclucker armour set.
 *
 * <p>Returns an {@link IClientItemExtensions} that renders the armour with the
 * shared {@code armor/tigerclucker} geometry. The set's effects live in
 * {@code TigercluckerSet}; this class is the thin model layer.</p>
 */
public final class TigercluckerClient {

    private TigercluckerClient() {}

    public static IClientItemExtensions armorExtensions() {
        return new IClientItemExtensions() {
            // Each call to armorExtensions makes a new extension with its own renderer, reused for
            // every later render through that extension.
            private GeoArmorRenderer<TigercluckerArmorItem> renderer;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> original) {
                // Created lazily on first render.
                if (renderer == null) {
                    renderer = new GeoArmorRenderer<>(
                            new DefaultedItemGeoModel<>(RadIds.id("armor/tigerclucker")));
                }
                // The one renderer is shared by every wearer, so entity, stack, slot and base
                // model are rebound on each call before it is returned.
                renderer.prepForRender(entity, stack, slot, original);
                return renderer;
            }
        };
    }

    /**
     * How many set pieces the local player is currently wearing, or 0 when
     * there is no local player.
     */
    public static int piecesWorn() {
        Minecraft mc = Minecraft.m_91087_();
        // Counts nothing and returns 0 when no local player exists, e.g. before a world is joined.
        return mc.f_91074_ == null ? 0 : TigercluckerSet.count(mc.f_91074_);
    }
}
