/*
 * Opens dialogue on the client from a received packet. Packets with no pages are dropped, and if a
 * dialogue screen is already showing, its contents are swapped through replace instead of a new
 * screen being created.
 */
package com.belrozo.radcompanion.module.sanctum.client;

import com.belrozo.radcompanion.module.sanctum.network.OpenDialogueS2CPacket;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Client-side dispatcher for the dialogue packet; reuses the already-open screen when possible. */
@OnlyIn(Dist.CLIENT)
public final class DialogueClient {

    private DialogueClient() {}

    public static void open(OpenDialogueS2CPacket packet) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || packet.pages().isEmpty()) return;
        if (mc.f_91080_ instanceof DialogueScreen open) {
            open.replace(packet);
        } else {
            mc.m_91152_(new DialogueScreen(packet));
        }
    }
}
