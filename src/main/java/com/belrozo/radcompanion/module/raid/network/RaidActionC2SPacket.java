/*
 * Carries one enum value from the client to the server and turns it into a sync there. REFRESH
 * resends the raid snapshot in UPDATE mode. OPEN_VAULT asks VaultManager for a vault sync, but
 * only while ModulesConfig reports the vault module enabled.
 */
package com.belrozo.radcompanion.module.raid.network;

import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.raid.data.RaidManager;
import com.belrozo.radcompanion.module.vault.data.VaultManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S action packet for player interactions from the raid screen.
 * <ul>
 *   <li>{@link Action#REFRESH} — player asked for a fresh sync</li>
 *   <li>{@link Action#OPEN_VAULT} — player clicked Cloud Vault from the raid
 *       screen; syncs vault data to the player if the vault module is enabled</li>
 * </ul>
 */
public record RaidActionC2SPacket(Action action) implements RadPacket {

    /**
     * decode and encode both go through this enum type, so client and server must agree on its
     * constants.
     */
    public enum Action {
        REFRESH,
        OPEN_VAULT
    }

    public static RaidActionC2SPacket decode(FriendlyByteBuf buf) {
        return new RaidActionC2SPacket(buf.m_130066_(Action.class));
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(action);
    }

    @Override
    public void handle(NetworkEvent.Context context) {
        ServerPlayer player = context.getSender();
        // A null sender means there is no server player to answer, so the packet is dropped
        // without effect.
        if (player == null) return;

        switch (action) {
            case REFRESH -> RaidManager.syncToPlayer(player, RaidSyncS2CPacket.SyncMode.UPDATE);
            case OPEN_VAULT -> {
                // With the vault module disabled the request is ignored and the client gets no
                // reply.
                if (ModulesConfig.isEnabled("vault")) {
                    VaultManager.syncToPlayer(player, true);
                }
            }
            default -> {
            }
        }
    }
}
