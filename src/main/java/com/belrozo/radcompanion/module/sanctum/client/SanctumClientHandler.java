/*
 * Applies an editor state packet on the client. A packet with a box replaces the overlay box, and
 * one without leaves the old box in place. The wing list and status go to an open editor screen,
 * or open a new one only when openScreen is set.
 */
package com.belrozo.radcompanion.module.sanctum.client;

import com.belrozo.radcompanion.module.sanctum.network.EditorStateS2CPacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side handler for {@link EditorStateS2CPacket}. */
@OnlyIn(Dist.CLIENT)
public final class SanctumClientHandler {

    private SanctumClientHandler() {}

    public static void handle(EditorStateS2CPacket p) {
        if (p.hasBox()) {
            SanctumClientState.setBox(new SanctumClientState.Box(
                    p.boxWing(), p.minX(), p.minY(), p.minZ(), p.w(), p.h(), p.d(), p.cell()));
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ instanceof EditorScreen screen) {
            screen.update(p.wings(), p.status(), p.statusColor());
        } else if (p.openScreen()) {
            mc.m_91152_(new EditorScreen(p.wings(), p.status(), p.statusColor()));
        }
    }
}
