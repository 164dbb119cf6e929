/*
 * Carries one editor request, an Action plus a wing id, from client to server, where
 * SanctumEditor.handle receives it together with the sending player. encode and decode keep the
 * same order: the action first, then the id under a 64 cap.
 */
package com.belrozo.radcompanion.module.sanctum.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.sanctum.editor.SanctumEditor;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client -> server: one editor request, answered by the server.
 */
public record EditorActionC2SPacket(Action action, String wingId) implements RadPacket {

    public enum Action { REFRESH, LOAD, SAVE, CLEAR }

    public static EditorActionC2SPacket decode(FriendlyByteBuf buf) {
        return new EditorActionC2SPacket(
                buf.m_130066_(Action.class),
                buf.m_130136_(64));
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(action);
        // A null wing id is written as an empty string, so null never goes on the wire, and the
        // same 64 cap is used as in decode.
        buf.m_130072_(wingId == null ? "" : wingId, 64);
    }

    @Override
    public void handle(NetworkEvent.Context ctx) {
        ServerPlayer sp = ctx.getSender();
        // The request is ignored when no sender player is attached.
        if (sp != null) {
            SanctumEditor.handle(sp, action, wingId);
        }
    }
}
