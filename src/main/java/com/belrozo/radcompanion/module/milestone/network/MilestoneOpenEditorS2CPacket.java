/*
 * Ships the full milestone, rank and category-mastery definition lists from server to client along
 * with editor state, and on the client hands everything to
 * MilestoneClientHandler.handleEditorSync. The layout is three count-prefixed lists, then the
 * selected id, the openScreen flag, the initial tab and a status message. decode reads exactly
 * that sequence, so any change to encode, or to a definition's own encode/decode, must be mirrored
 * on the other side.
 */
package com.belrozo.radcompanion.module.milestone.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.milestone.client.MilestoneClientHandler;
import com.belrozo.radcompanion.module.milestone.data.CategoryMasteryDefinition;
import com.belrozo.radcompanion.module.milestone.data.MilestoneDefinition;
import com.belrozo.radcompanion.module.milestone.data.RankDefinition;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** The definition lists for the editor (opens the screen if openScreen). */
public record MilestoneOpenEditorS2CPacket(List<MilestoneDefinition> milestones,
                                           List<RankDefinition> ranks,
                                           List<CategoryMasteryDefinition> masteries,
                                           String selectedId,
                                           boolean openScreen,
                                           int initialTab,
                                           String statusMessage) implements RadPacket {
    public static MilestoneOpenEditorS2CPacket decode(FriendlyByteBuf buf) {
        // Each list starts with its element count, which also sizes the ArrayList up front.
        // Example: two milestones go out as count 2 followed by two MilestoneDefinition bodies.
        int mCount = buf.m_130242_();
        List<MilestoneDefinition> mList = new ArrayList<>(mCount);
        for (int i = 0; i < mCount; i++) {
            mList.add(MilestoneDefinition.decode(buf));
        }
        int rCount = buf.m_130242_();
        List<RankDefinition> rList = new ArrayList<>(rCount);
        for (int i = 0; i < rCount; i++) {
            rList.add(RankDefinition.decode(buf));
        }
        int cmCount = buf.m_130242_();
        List<CategoryMasteryDefinition> cmList = new ArrayList<>(cmCount);
        for (int i = 0; i < cmCount; i++) {
            cmList.add(CategoryMasteryDefinition.decode(buf));
        }
        // Java evaluates constructor arguments left to right, so the trailing fields are read in
        // the order encode wrote them: selectedId (128), openScreen, initialTab, statusMessage
        // (160).
        return new MilestoneOpenEditorS2CPacket(mList, rList, cmList,
                buf.m_130136_(128), buf.readBoolean(), buf.m_130242_(), buf.m_130136_(160));
    }

    public void encode(FriendlyByteBuf buf) {
        // The three lists must be non-null, because only the two strings get a null fallback.
        buf.m_130130_(milestones.size());
        for (MilestoneDefinition m : milestones) m.encode(buf);
        buf.m_130130_(ranks.size());
        for (RankDefinition r : ranks) r.encode(buf);
        buf.m_130130_(masteries.size());
        for (CategoryMasteryDefinition cm : masteries) cm.encode(buf);
        // Null strings go out as empty strings, so the client receives "" and never null.
        BoundedBuf.writeUtf(buf, selectedId != null ? selectedId : "", 128);
        buf.writeBoolean(openScreen);
        buf.m_130130_(initialTab);
        BoundedBuf.writeUtf(buf, statusMessage != null ? statusMessage : "", 160);
    }

    public void handle(NetworkEvent.Context context) {
        // Runs only on the client, and passes the lists on exactly as decode built them.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                MilestoneClientHandler.handleEditorSync(milestones, ranks, masteries,
                        selectedId, openScreen, initialTab, statusMessage));
    }
}
