/*
 * Carries a player request from client to server as an action, a target id and two flags. On the
 * server it passes them to the MilestoneManager call that matches the action, along with the
 * sending player. decode must read the fields in the order encode writes them: action, targetId
 * bounded to 128, flagA, flagB.
 */
package com.belrozo.radcompanion.module.milestone.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.milestone.data.MilestoneManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record MilestoneActionC2SPacket(Action action, String targetId, boolean flagA, boolean flagB) implements RadPacket {
    public enum Action {
        OPEN_SCREEN,
        CLAIM_RANK_REWARD,
        SET_COSMETIC,
        TOGGLE_COSMETIC,
        OPEN_EDITOR
    }

    /**
     * Sends both flags as true; handle reads them only for SET_COSMETIC.
     */
    public MilestoneActionC2SPacket(Action action, String targetId) {
        this(action, targetId, true, true);
    }

    public static MilestoneActionC2SPacket decode(FriendlyByteBuf buf) {
        return new MilestoneActionC2SPacket(buf.m_130066_(Action.class), buf.m_130136_(128), buf.readBoolean(), buf.readBoolean());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(action);
        // A null targetId goes out as an empty string, so the server sees "" and never null.
        BoundedBuf.writeUtf(buf, targetId != null ? targetId : "", 128);
        buf.writeBoolean(flagA);
        buf.writeBoolean(flagB);
    }

    public void handle(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        // A packet with no sending player is dropped without doing anything.
        if (player == null) {
            return;
        }
        switch (action) {
            // Always opens on tab 0; OPEN_SCREEN and TOGGLE_COSMETIC ignore targetId and both
            // flags.
            case OPEN_SCREEN -> MilestoneManager.openScreen(player, 0);
            case CLAIM_RANK_REWARD -> MilestoneManager.claimRankReward(player, targetId);
            case SET_COSMETIC -> MilestoneManager.setCosmetic(player, targetId, flagA, flagB);
            case TOGGLE_COSMETIC -> MilestoneManager.toggleCosmeticEnabled(player);
            case OPEN_EDITOR -> MilestoneManager.openEditor(player, targetId);
        }
    }
}
