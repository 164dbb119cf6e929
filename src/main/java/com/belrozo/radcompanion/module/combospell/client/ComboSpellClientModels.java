/*
 * During additional-model registration, lists every .json resource under the two gem model folders
 * and registers each one from the rad_companion or apotheosis namespace as a model location.
 */
package com.belrozo.radcompanion.module.combospell.client;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

// Registers the gem item models found in the listed folders as additional models
// so the renderer can resolve them.
@Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ComboSpellClientModels {

    private static final String[] FOLDERS = {"models/item/gems/combat", "models/item/gems/jewelry"};

    private ComboSpellClientModels() {}

    @SubscribeEvent
    public static void onRegisterAdditionalModels(ModelEvent.RegisterAdditional event) {
        for (String folder : FOLDERS) {
            Minecraft.m_91087_().m_91098_()
                .m_214159_(folder, rl -> rl.m_135815_().endsWith(".json"))
                .keySet()
                .forEach(file -> {
                    String ns = file.m_135827_();
                    // Resources from any other namespace found in the same folders are skipped.
                    if (!ns.equals("rad_companion") && !ns.equals("apotheosis")) return;
                    // Strips the "models/" prefix and the ".json" suffix, so
                    // "models/item/gems/combat/foo.json" becomes "item/gems/combat/foo" in the
                    // same namespace.
                    String path = file.m_135815_().substring("models/".length(), file.m_135815_().length() - ".json".length());
                    event.register(new ResourceLocation(ns, path));
                });
        }
    }
}
