/*
 * Carries one dialogue option id from client to server, where the sending player and that id are
 * handed to CaretakerDialogue.choose.
 */
package com.belrozo.radcompanion.module.sanctum.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.sanctum.dialogue.CaretakerDialogue;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** Client -> server: the player picked a dialogue option. */
public record DialogueChoiceC2SPacket(String optionId) implements RadPacket {

    public static DialogueChoiceC2SPacket decode(FriendlyByteBuf buf) {
        return new DialogueChoiceC2SPacket(buf.m_130136_(32));
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        // A null id is written as an empty string, so null never goes on the wire. The cap of 32
        // matches the one decode passes.
        buf.m_130072_(optionId == null ? "" : optionId, 32);
    }

    @Override
    public void handle(NetworkEvent.Context ctx) {
        ServerPlayer sp = ctx.getSender();
        // The packet is dropped when the context carries no sender player.
        if (sp != null) {
            CaretakerDialogue.choose(sp, optionId);
        }
    }
}
