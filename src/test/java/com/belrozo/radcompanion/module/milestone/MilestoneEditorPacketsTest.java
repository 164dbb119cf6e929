package com.belrozo.radcompanion.module.milestone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.milestone.client.MilestoneClientState;
import com.belrozo.radcompanion.module.milestone.data.CategoryMasteryDefinition;
import com.belrozo.radcompanion.module.milestone.data.MilestoneManager;
import com.belrozo.radcompanion.module.milestone.data.MilestoneRegistry;
import com.belrozo.radcompanion.module.milestone.data.RankDefinition;
import com.belrozo.radcompanion.module.milestone.network.MilestoneSaveMasteryC2SPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneSaveRanksC2SPacket;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** The milestone packets written for the module: through the channel to their handlers, with the values sent. */
class MilestoneEditorPacketsTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
        game.run("mode creative");
    }

    @Test
    void definitionsReachTheClient() {
        MilestoneManager.sendDefs(game.session().player());
        assertEquals(MilestoneRegistry.allRanks(), MilestoneClientState.getSnapshot().ranks());
        assertEquals(MilestoneRegistry.allMasteries(), MilestoneClientState.getSnapshot().masteries());
    }

    @Test
    void savedRanksAndMasteriesReachTheManager() {
        List<RankDefinition> ranks = new ArrayList<>(MilestoneRegistry.allRanks());
        RankDefinition r = ranks.get(0);
        ranks.set(0, new RankDefinition(r.id(), "Renamed", r.minPoints(), r.colorRgb(), r.icon(), r.luckBonus(),
                r.cosmeticUnlockId(), r.rewardCoinId(), r.rewardCoinAmount(), r.rewardXpPoints(), r.perkSummary()));
        RadNetwork.sendToServer(new MilestoneSaveRanksC2SPacket(ranks));
        assertEquals("Renamed", MilestoneRegistry.allRanks().get(0).name());
        assertEquals(ranks.size(), MilestoneRegistry.allRanks().size());

        List<CategoryMasteryDefinition> masteries = new ArrayList<>(MilestoneRegistry.allMasteries());
        CategoryMasteryDefinition m = masteries.get(0);
        masteries.set(0, new CategoryMasteryDefinition(m.category(), "Retitled", m.subtitle(), m.icon(),
                m.accentColorRgb(), m.bonusCoinId(), m.bonusCoinAmount(), m.bonusXp(), m.cosmeticUnlockId()));
        RadNetwork.sendToServer(new MilestoneSaveMasteryC2SPacket(masteries));
        assertEquals("Retitled", MilestoneRegistry.allMasteries().get(0).title());
    }
}
