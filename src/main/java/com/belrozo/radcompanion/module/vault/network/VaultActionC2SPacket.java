/*
 * Carries a vault action from client to server and answers it with a sync. encode writes the
 * action, coin id and amount, and decode reads them back in that same order. handle runs on the
 * server, picks the VaultManager call that matches the action, then sends the sender a sync
 * carrying that call's message and colour.
 */
package com.belrozo.radcompanion.module.vault.network;

import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.vault.data.VaultManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S: ações do cliente sobre o cofre, executadas no servidor pelo {@link VaultManager}.
 */
public record VaultActionC2SPacket(Action action, String coinId, int amount) implements RadPacket {

    public enum Action {
        /** Deposita tudo do inventário (GUI). */
        DEPOSIT_ALL,
        /** Deposita tudo de uma moeda. */
        DEPOSIT_COIN,
        /** Saca "amount" da moeda. */
        WITHDRAW_COIN,
        /** Saca tudo. */
        WITHDRAW_ALL
    }

    public static VaultActionC2SPacket decode(FriendlyByteBuf buf) {
        // Fields must be read in the order encode writes them: the action, then the coin id capped
        // at 128, then the amount.
        return new VaultActionC2SPacket(buf.m_130066_(Action.class), buf.m_130136_(128), buf.m_130242_());
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130068_(action);
        // A null coin id is sent as an empty string, so the decoded packet never holds null here.
        buf.m_130072_(coinId == null ? "" : coinId, 128);
        buf.m_130130_(amount);
    }

    @Override
    public void handle(NetworkEvent.Context ctx) {
        ServerPlayer player = ctx.getSender();
        // Without a sending player there is no vault to act on, so the packet is dropped with no
        // reply.
        if (player == null) return;

        VaultManager.ActionResult result = switch (action) {
            case DEPOSIT_ALL -> VaultManager.depositAllForGui(player, null);
            case DEPOSIT_COIN -> VaultManager.depositAllForGui(player, coinId);
            case WITHDRAW_COIN -> VaultManager.withdrawCoinForGui(player, coinId, amount);
            case WITHDRAW_ALL -> VaultManager.withdrawAllForGui(player);
        };

        // Atualiza a GUI aberta com o estado e a mensagem/cor da ação.
        VaultManager.syncToPlayer(player, false, result.message(), result.colorRgb());
    }
}
