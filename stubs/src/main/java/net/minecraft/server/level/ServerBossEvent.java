// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerBossEvent, written for RAD Companion from its calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final List<ServerPlayer> players = new ArrayList<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(UUID.randomUUID(), name, color, overlay);
    }

    /** The bar shows for the player: printed with its title, colour and style. */
    public void m_6543_(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        System.out.println("[boss bar] " + name.getString() + " (" + color + ", " + overlay + ")");
    }

    public void m_6539_(ServerPlayer player) {
        if (players.remove(player)) System.out.println("[boss bar] " + name.getString() + " gone");
    }

    public void m_7706_() {
        if (!players.isEmpty()) System.out.println("[boss bar] " + name.getString() + " gone");
        players.clear();
    }

    public Collection<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Only the flag changes, and m_6543_ shows the bar even when hidden; the real class sends the
     * bar only while visible.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
