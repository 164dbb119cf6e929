/*
 * Builds a data pack before start with three parts: a wing_1 structure holding an Exhibit sign,
 * three wing files that stay out of the report, and a codex entry naming a wing no room defines.
 * Ordered tests on one game then cover the wings report, the locked pedestal with the sigil
 * tooltip, a mailbox unlock placing a trophy, and the codex button's teleport. signLine reads the
 * pedestal label, and trophies counts tagged trophy entities. Tests 2 and 3 run with the player
 * inside, and test 4 leaves first.
 */
package com.belrozo.radcompanion.module.sanctum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/**
 * A data pack with a wing_1 room holding an "Exhibit I" sign and three broken wing files: wing
 * loading (S10), trophies (S12), relic progress and the sigil tooltip (S9), a wing from the Codex (S18).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SanctumExhibitTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path data = writeRoomPack(dir);
        Files.createDirectories(data.resolve("sanctum_wings"));
        // None of the three wing files below shows up in the wings report, which keeps only the
        // four default slots.
        Files.writeString(data.resolve("sanctum_wings/bad_rotation.json"), "{\"slot\": 4, \"rotation\": 45}");
        Files.writeString(data.resolve("sanctum_wings/no_slot.json"), "{}");
        Files.writeString(data.resolve("sanctum_wings/wing_9.json"), "{\"slot\": 1}");
        Files.createDirectories(data.resolve("codex"));
        // This entry names the wing ignis, which no room defines; test 4 uses it for the fallback
        // to the Archive.
        Files.writeString(data.resolve("codex/lost_relic.json"), "{\"title\": \"Lost Relic\", \"archiveWing\": \"ignis\"}");
        game = Game.start(dir);
    }

    /** A data pack in the run folder whose wing_1 room is a floor block and an "Exhibit I" wall sign. */
    static Path writeRoomPack(Path dir) throws Exception {
        // The pack sits in the world's datapacks folder so it loads with the world; the method is
        // shared with TrophyRestartTest.
        Path data = Files.createDirectories(dir.resolve("world/datapacks/rooms/data/rad_companion"));
        Files.createDirectories(data.resolve("structures/sanctum"));
        try (OutputStream out = Files.newOutputStream(data.resolve("structures/sanctum/wing_1.nbt"))) {
            // Palette entry 0 is a lantern at 2,0,2 and entry 1 a south-facing oak wall sign at
            // 2,1,1, whose first front line reads Exhibit I.
            NbtIo.m_128947_(TagParser.m_129359_("{size:[5,3,5],palette:[{Name:\"minecraft:lantern\"},"
                    + "{Name:\"minecraft:oak_wall_sign\",Properties:{facing:\"south\"}}],blocks:[{state:0,pos:[2,0,2]},"
                    + "{state:1,pos:[2,1,1],nbt:{front_text:{messages:['\"Exhibit I\"','\"\"','\"\"','\"\"']}}}]}"), out);
        }
        return data;
    }

    private static String signLine() {
        // Reads front line index 2 of the first sign found, where the pedestal shows "- awaiting
        // -" or the trophy name; with no sign it returns "no sign".
        return game.session().player().m_284548_().blockEntities().values().stream()
                .filter(b -> b instanceof SignBlockEntity).map(b -> ((SignBlockEntity) b).m_277142_().m_277138_(2, false).getString())
                .findFirst().orElse("no sign");
    }

    private static long trophies() {
        // Counts entities in the player's level whose tags include rad_companion_trophy.
        return game.session().player().m_284548_().entities().stream()
                .filter(e -> e.m_19880_().contains("rad_companion_trophy")).count();
    }

    @Test @Order(1)
    void brokenWingFilesAreSkippedAndTheRoomIsReadFromThePack() {
        // Only wing_1 is read from the pack, so it alone has one trophy slot and no placeholder
        // marker; the archive has no relic entries.
        assertEquals("--- Wings: Dev ---\n"
                + "[slot 0] archive | painted 0/3468 (not painted at v1 yet) | trophies 0/0 (0 relic entries) placeholder\n"
                + "[slot 1] wing_1 | painted 0/3468 (not painted at v1 yet) | trophies 0/1 (1 relic entries)\n"
                + "[slot 2] wing_2 | painted 0/3468 (not painted at v1 yet) | trophies 0/0 (1 relic entries) placeholder\n"
                + "[slot 3] wing_3 | painted 0/3468 (not painted at v1 yet) | trophies 0/0 (1 relic entries) placeholder\n",
                game.run("/rad sanctum wings"));
    }

    @Test @Order(2)
    void aLockedRelicLeavesThePedestalAwaitingAndTheSigilCountsIt() {
        // After 60 ticks the rooms are painted and the sign has become a pedestal label that waits
        // because its relic is locked.
        game.run("/rad sanctum tp", "tick 60", "close", "give rad_companion:archive_sigil");
        assertEquals("- awaiting -", signLine());
        assertEquals(0, trophies());
        // The tooltip counts 0 of 1 exhibits, the single pedestal across all wings.
        assertEquals("[tooltip] Archive Sigil\n[tooltip] The key to your Sanctum.\n"
                + "[tooltip] Exhibits: 0/1\n[tooltip] Hold Shift for details\n",
                game.run("tooltip"));
    }

    @Test @Order(3)
    void unlockingTheCodexEntryPlacesItsTrophyWhileInside() {
        // Mailing first_steps unlocks it, and within 20 ticks the trophy appears while the player
        // is inside, with the sign's label cut short by an ellipsis.
        game.run("/rad mailbox send Dev rad_companion:first_steps", "tick 20");
        assertEquals(1, trophies());
        assertEquals("Cartographer's Co…", signLine());
        // Info lists the trophy as wing_1#1.
        assertTrue(game.run("/rad sanctum info").contains("Trophies: 1 [wing_1#1]"));
        assertTrue(game.run("tooltip shift").contains("[tooltip] Every exhibit is in place\n[tooltip] First Wing: 1/1\n"));
    }

    @Test @Order(4)
    void theCodexButtonTakesThePlayerIntoTheEntrysWingOrTheHubForAnUnknownOne() {
        // Leaving first means the button has to carry the player back in; the codex screen shows
        // it at 202,231.
        game.run("/rad sanctum leave", "/codex rad_companion:first_steps");
        assertTrue(game.run("screen").contains("(202,231) View Archive Wing"));
        // The click lands at 0 -64, which is wing slot 1's origin from plot 0 at 0 0.
        String click = game.run("tick 20", "click 215 233");
        assertTrue(click.contains("[action bar] Entering the First Wing"), click);
        ServerPlayer p = game.session().player();
        assertEquals("rad_companion:sanctum 0 -64", p.m_9236_().m_46472_().m_135782_() + " " + (int) Math.floor(p.m_20185_())
                + " " + (int) Math.floor(p.m_20189_()));

        // For the ignis entry the click falls back to the hub at 0 0 with a message.
        game.run("/rad mailbox send Dev rad_companion:lost_relic", "/codex rad_companion:lost_relic", "tick 20");
        assertTrue(game.run("click 215 233").contains("[action bar] No such wing; you are taken to the Archive instead.\n"));
        assertEquals("rad_companion:sanctum 0 0", p.m_9236_().m_46472_().m_135782_() + " " + (int) Math.floor(p.m_20185_())
                + " " + (int) Math.floor(p.m_20189_()));
    }
}
