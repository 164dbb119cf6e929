/*
 * Sends the coin table, the player's balances and a status line from server to client, and can ask
 * the client to open the vault screen. encode and decode must walk the same layout: the open flag,
 * a counted list of coins (id, nick, colour, value), a counted map of balances, then the message
 * and its colour. handle passes the decoded data to VaultClientHandler only on the client.
 */
package com.belrozo.radcompanion.module.vault.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.vault.client.VaultClientHandler;
import com.belrozo.radcompanion.module.vault.config.VaultConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S2C: envia ao cliente a configuração de moedas, os saldos e,
 * opcionalmente, solicita a abertura da GUI do cofre.
 */
public record VaultSyncS2CPacket(List<VaultConfig.CoinDef> coins, Map<String, Long> balances,
                                 boolean openScreen, String statusMessage, int statusColor) implements RadPacket {

    /** Sync com mensagem de ação; usa a tabela atual de moedas no momento do envio. */
    public VaultSyncS2CPacket(Map<String, Long> balances, boolean openScreen, String statusMessage, int statusColor) {
        this(VaultConfig.getCoins(), balances, openScreen, statusMessage, statusColor);
    }

    /** Construtor de conveniência: sem mensagem, cor branca. */
    public VaultSyncS2CPacket(Map<String, Long> balances, boolean openScreen) {
        this(balances, openScreen, "", 0xFFFFFF);
    }

    public static VaultSyncS2CPacket decode(FriendlyByteBuf buf) {
        boolean open = buf.readBoolean();
        // The count goes through BoundedBuf with a ceiling of 64 before it sizes the list, while
        // encode writes the plain size, so the coin table must stay within that ceiling.
        int cSize = BoundedBuf.readCount(buf, 64, "vault coins");
        List<VaultConfig.CoinDef> coins = new ArrayList<>(cSize);
        for (int i = 0; i < cSize; i++) {
            ResourceLocation rl = ResourceLocation.m_135820_(buf.m_130136_(128));
            String nick = buf.m_130136_(32);
            int color = buf.readInt();
            int value = buf.m_130242_();
            // Ids inválidos são ignorados, mas os campos já foram consumidos do buffer.
            if (rl != null) {
                // The parsed id's string form becomes the coin's id, so an id sent without a
                // namespace comes back with the default one filled in.
                coins.add(new VaultConfig.CoinDef(rl.toString(), rl, nick, color, value));
            }
        }
        // Balances are read under a ceiling of 256, which is separate from the coin ceiling, so a
        // player can hold balances for ids not in the coin table.
        int bSize = BoundedBuf.readCount(buf, 256, "vault balances");
        // LinkedHashMap keeps the balances in the order the server wrote them.
        Map<String, Long> balances = new LinkedHashMap<>(bSize);
        for (int i = 0; i < bSize; i++) {
            String coinId = buf.m_130136_(128);
            long amount = buf.m_130258_();
            balances.put(coinId, amount);
        }
        String msg = buf.m_130136_(256);
        int msgColor = buf.readInt();
        return new VaultSyncS2CPacket(coins, balances, open, msg, msgColor);
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(openScreen);
        // Each block is preceded by its size so decode knows how many entries to read. The string
        // caps here (128, 32, 256) match the limits decode reads with.
        buf.m_130130_(coins.size());
        for (VaultConfig.CoinDef c : coins) {
            buf.m_130072_(c.id(), 128);
            buf.m_130072_(c.nick(), 32);
            buf.writeInt(c.colorRgb());
            buf.m_130130_(c.value());
        }
        buf.m_130130_(balances.size());
        balances.forEach((id, amount) -> {
            buf.m_130072_(id, 128);
            buf.m_130103_(amount);
        });
        // A null message is written as an empty string, keeping decode's read of this field in
        // step.
        buf.m_130072_(statusMessage == null ? "" : statusMessage, 256);
        buf.writeInt(statusColor);
    }

    @Override
    public void handle(NetworkEvent.Context ctx) {
        // The nested supplier keeps VaultClientHandler from being loaded on a dedicated server,
        // and nothing runs there.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> VaultClientHandler.handleSync(
                        coins, balances, openScreen, statusMessage, statusColor));
    }
}
