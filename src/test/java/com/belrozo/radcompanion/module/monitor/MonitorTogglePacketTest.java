package com.belrozo.radcompanion.module.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.monitor.network.MonitorToggleC2SPacket;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class MonitorTogglePacketTest {
    @TempDir Path dir;

    @Test
    void theToggleSubscribesAndUnsubscribesTheSender() {
        Game game = Game.start(dir);
        RadNetwork.sendToServer(new MonitorToggleC2SPacket(true));
        assertEquals(1, MonitorEvents.subscriberCount());
        game.run("tick 3");
        RadNetwork.sendToServer(new MonitorToggleC2SPacket(false));
        assertEquals(0, MonitorEvents.subscriberCount());
    }
}
