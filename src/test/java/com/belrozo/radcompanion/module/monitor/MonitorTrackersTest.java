package com.belrozo.radcompanion.module.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** M7 the slow-tick watchdog and its automatic dump, M8 the client's frame-time and log-error trackers. */
class MonitorTrackersTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    private static List<String> autoDumps() throws IOException {
        Path spikes = dir.resolve("logs/rad_companion/spikes");
        if (!Files.isDirectory(spikes)) return List.of();
        try (Stream<Path> files = Files.list(spikes)) {
            return files.map(f -> {
                try {
                    return Files.readString(f);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }).filter(s -> s.contains("- **Trigger:** Auto-Watchdog (")).toList();
        }
    }

    @Test
    void slowTicksAreLoggedAndASevereOneIsDumpedOncePerCooldown() throws IOException {
        game.run("tick 5", "lag 120");
        assertEquals(0, autoDumps().size());
        game.run("lag 200");
        assertEquals(1, autoDumps().size());
        assertTrue(autoDumps().get(0).matches("(?s).*Auto-Watchdog \\(2\\d\\d\\.\\d ms tick\\).*"), autoDumps().get(0));
        // a second severe tick a second later, inside the 60 s cooldown: logged, not dumped
        game.run("lag 1000");
        assertEquals(1, autoDumps().size());
        String admin = game.run("/rad monitor", "click 369 23", "screen", "tick 3", "close");
        assertTrue(admin.matches("(?s).*\\]  10\\d\\d\\.\\d ms tick  \\(1\\.0 TPS\\)\n.*\\]  2\\d\\d\\.\\d ms tick  .*"), admin);
    }

    @Test
    void framesAndLoggedErrorsFeedTheMonitor() {
        // a frame after a long pause (alt-tab) is not measured
        game.run("frames 31 16", "frames 1 1500", "frames 60 16", "log error com.belrozo.radcompanion.Boom Broken",
                "log warn net.minecraft.server.Level Slow", "log error net.minecraft.server.Level Failed");
        String overview = game.run("/rad monitor", "screen");
        assertTrue(overview.matches("(?s).*FPS: 6\\d  \\(Mean: 16\\.\\d ms\\)\n.*1% Low Frametime: 1\\d\\.\\d ms\n.*"), overview);
        String metrics = game.run("click 212 23", "screen");
        assertTrue(metrics.contains("Minecraft (vanilla") && metrics.contains(" 1 logged err") && metrics.contains(" RAD Companion\n"), metrics);
        assertTrue(game.run("/rad monitor copy").contains("- **Frame & Render:** 6"));
        game.run("tick 3", "close");
    }
}
