/*
 * Checks PacketGuard, whose state is static and so is cleared before each test. allow refuses a
 * null sender and a packet from a disabled module before any rate limiting. Otherwise it keeps one
 * slot per player and packet class, refusing a second packet within the tick window. Each drop is
 * counted under a "Class (reason)" key and kept in a recent list capped at ten, newest first.
 */
package com.belrozo.radcompanion.core.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.mojang.authlib.GameProfile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.config.ConfigTracker;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PacketGuardTest {
    @TempDir Path dir;

    @BeforeEach
    void freshGuard() {
        // Without this, drops and slots from the previous test would change the counts asserted
        // below.
        PacketGuard.clear();
    }

    private ServerPlayer player(MinecraftServer server, String name) {
        // Each call adds an overworld level to the server before making the player.
        ServerLevel level = server.addLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld")));
        return new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
    }

    @Test
    void rateLimitIsPerPlayerAndPacketClassAndLogsDrops() {
        MinecraftServer server = new MinecraftServer(dir);
        ServerPlayer a = player(server, "A");
        ServerPlayer b = player(server, "B");
        // A's first String opens its String slot and passes.
        assertTrue(PacketGuard.allow(a, String.class, null, 4));
        assertFalse(PacketGuard.allow(a, String.class, null, 4), "second within 4 ticks");
        assertTrue(PacketGuard.allow(b, String.class, null, 4), "other player has its own slot");
        assertTrue(PacketGuard.allow(a, Integer.class, null, 4), "other packet class has its own slot");
        // After four server ticks the 4-tick window has ended, so the next String from A passes
        // again.
        for (int i = 0; i < 4; i++) server.tick();
        assertTrue(PacketGuard.allow(a, String.class, null, 4), "window over");
        // A limit of 0 ticks lets every packet through.
        assertTrue(PacketGuard.allow(a, String.class, null, 0), "0 ticks: no limit");

        // The only drop is the second String from A within four ticks.
        assertEquals(1, PacketGuard.totalDrops());
        assertEquals(1, PacketGuard.dropCounts().get("String (rate-limit 4t)"));
        assertEquals(List.of("A -> String: rate-limit 4t"), PacketGuard.recentDrops());
        // Three slots: A with String, B with String and A with Integer, so slots are counted per
        // player and packet class.
        assertEquals(3, PacketGuard.trackedPlayers());

        // Forgetting A's id from m_20148_ removes both of A's slots, leaving only B's.
        PacketGuard.forget(a.m_20148_());
        assertEquals(1, PacketGuard.trackedPlayers());
        // A passes although its last String was in this same tick, because its slot is gone.
        assertTrue(PacketGuard.allow(a, String.class, null, 4), "forgotten player starts afresh");
        PacketGuard.clear();
        assertEquals(0, PacketGuard.totalDrops());
        assertTrue(PacketGuard.dropCounts().isEmpty() && PacketGuard.recentDrops().isEmpty());
        assertEquals(0, PacketGuard.trackedPlayers());
    }

    @Test
    void nullSenderAndDisabledModuleAreRefused() throws Exception {
        MinecraftServer server = new MinecraftServer(dir);
        ServerPlayer a = player(server, "A");
        // A null sender is refused before any module or rate check.
        assertFalse(PacketGuard.allow(null, String.class, "vault", 0));
        assertEquals(0, PacketGuard.totalDrops(), "a null sender is not logged");

        ModulesConfig.register();
        Files.createDirectories(dir.resolve("config/rad_companion"));
        Files.writeString(dir.resolve("config/rad_companion/modules.toml"), "vault = false\n");
        // Loading from the config folder reads rad_companion/modules.toml there, turning vault
        // off.
        ConfigTracker.loadConfigs(dir.resolve("config"));
        assertFalse(PacketGuard.allow(a, String.class, "vault", 0));
        // raid is absent from the file and keeps its default of on.
        assertTrue(PacketGuard.allow(a, String.class, "raid", 0));
        assertEquals(1, PacketGuard.dropCounts().get("String (module vault disabled)"));
        // The disabled-module drop is counted, but no rate slot is opened for A.
        assertEquals(0, PacketGuard.trackedPlayers(), "module-off drops never reach the rate limiter");
    }

    @Test
    void recentDropsKeepTheNewestTen() {
        // recordDrop takes the player name, the packet class name and the reason, for example p0,
        // X and r.
        for (int i = 0; i < 12; i++) PacketGuard.recordDrop("p" + i, "X", "r");
        List<String> recent = PacketGuard.recentDrops();
        assertEquals(10, recent.size());
        // Newest first: p11 is at index 0, and p0 and p1 have been pushed out.
        assertEquals("p11 -> X: r", recent.get(0));
        // The drop count is not capped, so all twelve are counted.
        assertEquals(12, PacketGuard.dropCounts().get("X (r)"));
    }
}
