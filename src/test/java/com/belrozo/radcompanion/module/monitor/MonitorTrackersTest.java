/*
 * Checks the server's slow-tick watchdog and the client's frame-time and log-error trackers on one
 * shared game. autoDumps reads every file in the spikes folder and keeps those whose trigger line
 * is Auto-Watchdog, so its size counts the automatic dumps. "lag", "frames" and "log" lines feed
 * the trackers, and the monitor screen then shows what they recorded.
 */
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
        // Before the first dump there is no spikes folder, so the count starts at zero.
        if (!Files.isDirectory(spikes)) return List.of();
        try (Stream<Path> files = Files.list(spikes)) {
            return files.map(f -> {
                try {
                    return Files.readString(f);
                } catch (IOException e) {
                    // Files.readString throws a checked IOException, which a stream lambda cannot
                    // throw, so it is wrapped in an unchecked exception.
                    throw new IllegalStateException(e);
                }
            }).filter(s -> s.contains("- **Trigger:** Auto-Watchdog (")).toList();
        }
    }

    @Test
    void slowTicksAreLoggedAndASevereOneIsDumpedOncePerCooldown() throws IOException {
        game.run("tick 5", "lag 100");
        // A 100 ms tick is slow enough to log but is not severe, so nothing is dumped. A 200 ms
        // tick is dumped.
        assertEquals(0, autoDumps().size());
        game.run("lag 200");
        assertEquals(1, autoDumps().size());
        // The pattern accepts any tick from 200.0 to 999.9 ms, because the measured time can run a
        // little over the lag asked for.
        assertTrue(autoDumps().get(0).matches("(?s).*- \\*\\*Trigger:\\*\\* Auto-Watchdog \\([2-9]\\d\\d\\.\\d ms tick\\)\n.*"), autoDumps().get(0));
        // a second severe tick a second later, inside the 60 s cooldown: logged, not dumped
        game.run("lag 1000");
        assertEquals(1, autoDumps().size());
        String admin = game.run("/rad monitor", "click 369 23", "screen", "tick 3", "close");
        // Both severe ticks are listed: a 1000-1999 ms one and a 200-999 ms one. Being inside the
        // cooldown kept the second one out of the dumps but not out of the log.
        assertTrue(admin.matches("(?s).*SLOW-TICK WATCHDOG \\(>= 100MS\\)\n.*\\]  1\\d\\d\\d\\.\\d ms tick .*\\]  [2-9]\\d\\d\\.\\d ms tick .*"), admin);
    }

    @Test
    void framesAndLoggedErrorsFeedTheMonitor() {
        String frames = game.run("frames 61 16", "/rad monitor", "screen");
        assertTrue(frames.matches("(?s).*FPS: 61  \\(Mean: 16\\.0 ms\\)\n.*1% Low Frametime: 16\\.0 ms\n.*"), frames);
        // a frame after a long pause (alt-tab) is not measured
        String paused = game.run("tick 3", "close", "frames 1 1500", "/rad monitor", "screen");
        assertTrue(paused.matches("(?s).*\\(Mean: 16\\.0 ms\\)\n.*1% Low Frametime: 16\\.0 ms\n.*"), paused);
        game.run("log error com.belrozo.radcompanion.Boom Broken", "log warn net.minecraft.server.Level Slow",
                "log error net.minecraft.server.Level Failed", "tick 20");
        String metrics = game.run("click 212 23", "screen");
        // The two errors come from two different sources, so both the vanilla group and the RAD
        // Companion group appear. The warning does not count as an error.
        assertTrue(metrics.contains("Minecraft (vanilla") && metrics.contains(" 1 logged err") && metrics.contains(" RAD Companion\n"), metrics);
        game.run("tick 3", "close");
    }
}
