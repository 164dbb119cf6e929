/*
 * Holds one milestone's display data, trigger description and rewards as an immutable record, and
 * carries it across the network through encode and decode. decode builds the record from reads
 * made in the same order, and with the same limits (128, 512, 32, 256), that encode uses for its
 * writes, so adding or reordering a component means changing both methods together.
 * MilestoneDatapackWriter.toJson uses TRIG_Y_LEVEL to decide whether a zero threshold is written.
 */
package com.belrozo.radcompanion.module.milestone.data;

import com.belrozo.radcompanion.core.network.BoundedBuf;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One milestone entry. Immutable data that can be encoded to and decoded from the network.
 *
 * <p>The {@code trigger*} fields describe what must happen for the milestone to be achieved.
 */
public record MilestoneDefinition(
        String id,
        String name,
        MilestoneCategory category,
        int points,
        String icon,
        String description,
        String triggerType,
        String triggerTarget,
        int triggerThreshold,
        String blessingMessage,
        /** GameStage granted by this milestone. Empty = no GameStage. */
        String grantGameStage,
        /** Coin item given by this milestone. Empty = no coin reward. */
        String rewardCoinId,
        /** Amount of coins to give. 0 = no coin reward. */
        int rewardCoinAmount,
        int sortOrder) {

    // ── Trigger types ─────────────────────────────────────────────────────────────────────────
    public static final String TRIG_ENTITY_KILL = "entity_kill";
    public static final String TRIG_ITEM_FIND   = "item_find";
    public static final String TRIG_DIMENSION   = "dimension";
    public static final String TRIG_Y_LEVEL     = "y_level";
    public static final String TRIG_QUEST       = "quest";
    public static final String TRIG_MANUAL      = "manual";

    /**
     * True only when both parts are usable: an amount of 0 or less, a null id or a blank id each
     * mean no reward, so amount 5 with id "" gives false.
     */
    public boolean hasCoinReward() {
        return rewardCoinAmount > 0 && rewardCoinId != null && !rewardCoinId.isBlank();
    }

    public void encode(FriendlyByteBuf buf) {
        BoundedBuf.writeUtf(buf, id, 128);
        BoundedBuf.writeUtf(buf, name, 128);
        buf.m_130068_(category);
        buf.m_130130_(points);
        BoundedBuf.writeUtf(buf, icon, 128);
        BoundedBuf.writeUtf(buf, description, 512);
        BoundedBuf.writeUtf(buf, triggerType, 32);
        BoundedBuf.writeUtf(buf, triggerTarget, 128);
        buf.m_130130_(triggerThreshold);
        BoundedBuf.writeUtf(buf, blessingMessage, 256);
        // A null grant stage or coin id is sent as "", so the decoded copy holds "" instead of
        // null; both count as no value in hasCoinReward and in the writer's blank checks.
        BoundedBuf.writeUtf(buf, grantGameStage != null ? grantGameStage : "", 128);
        BoundedBuf.writeUtf(buf, rewardCoinId != null ? rewardCoinId : "", 128);
        buf.m_130130_(rewardCoinAmount);
        buf.m_130130_(sortOrder);
    }

    /**
     * The constructor arguments follow the order of the record's components, which is the order
     * encode writes them in.
     */
    public static MilestoneDefinition decode(FriendlyByteBuf buf) {
        return new MilestoneDefinition(
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130066_(MilestoneCategory.class),
                buf.m_130242_(),
                buf.m_130136_(128),
                buf.m_130136_(512),
                buf.m_130136_(32),
                buf.m_130136_(128),
                buf.m_130242_(),
                buf.m_130136_(256),
                buf.m_130136_(128),
                buf.m_130136_(128),
                buf.m_130242_(),
                buf.m_130242_());
    }
}
