/*
 * Describes one rank tier and moves it over the network. encode writes the eleven fields in
 * declaration order with per-string length bounds. decode reads them back in that same order
 * straight into the constructor, so both methods must change together.
 */
package com.belrozo.radcompanion.module.milestone.data;

import com.belrozo.radcompanion.core.network.BoundedBuf;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Total-points tier. A rank carries an optional cosmetic unlock id and an optional coin / XP
 * reward. Claimed ranks are tracked in the {@code claimedRanks} set on {@link MilestoneStorage}.
 */
public record RankDefinition(
        String id,
        String name,
        int minPoints,
        int colorRgb,
        String icon,
        double luckBonus,
        /** Optional cosmetic id unlocked by reaching this rank, or empty. */
        String cosmeticUnlockId,
        /** Optional reward coin id, or empty. */
        String rewardCoinId,
        int rewardCoinAmount,
        /** XP points granted as reward, or 0 for none. */
        int rewardXpPoints,
        /** Human-readable perk line. */
        String perkSummary
) {

    public void encode(FriendlyByteBuf buf) {
        // These bounds (64, 64, 128, 64, 128, 160) must stay equal to the limits passed to
        // m_130136_ in decode, field by field.
        BoundedBuf.writeUtf(buf, id, 64);
        BoundedBuf.writeUtf(buf, name, 64);
        buf.m_130130_(minPoints);
        buf.writeInt(colorRgb);
        BoundedBuf.writeUtf(buf, icon, 128);
        buf.writeDouble(luckBonus);
        BoundedBuf.writeUtf(buf, cosmeticUnlockId, 64);
        BoundedBuf.writeUtf(buf, rewardCoinId, 128);
        buf.m_130130_(rewardCoinAmount);
        buf.m_130130_(rewardXpPoints);
        BoundedBuf.writeUtf(buf, perkSummary, 160);
    }

    public static RankDefinition decode(FriendlyByteBuf buf) {
        return new RankDefinition(
                buf.m_130136_(64),
                buf.m_130136_(64),
                buf.m_130242_(),
                buf.readInt(),
                buf.m_130136_(128),
                buf.readDouble(),
                buf.m_130136_(64),
                buf.m_130136_(128),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130136_(160));
    }

    public boolean hasClaimableReward() {
        // The coin id is not checked. A rank with 0 coins and 50 XP is claimable, while one with a
        // coin id but 0 coins and 0 XP is not.
        return rewardCoinAmount > 0 || rewardXpPoints > 0;
    }
}
