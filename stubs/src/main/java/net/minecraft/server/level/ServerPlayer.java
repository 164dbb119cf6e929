// Stand-in for Minecraft 1.20.1's net.minecraft.server.level.ServerPlayer, written for RAD Companion from its calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraftforge.common.util.ITeleporter;

/** A player on the server: its server, connection, permission level and statistics. */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public int f_8943_;
    private int permissionLevel;
    private final ServerStatsCounter stats;
    /** The entities this player sees (within their type's tracking range, in its level). */
    private final Set<Entity> seen = new HashSet<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.stats = server != null ? server.m_6846_().statsFor(profile.getId()) : new ServerStatsCounter();
        this.f_8906_ = new ServerGamePacketListenerImpl(server, this);
    }

    /** A player tick: counts play time and updates which entities the player sees. */
    @Override
    public void tick() {
        super.tick();
        stats.increment(Stats.f_12988_.m_12902_(Stats.f_144255_), 1);
        updateSeenEntities();
    }

    /**
     * Entities within their type's tracking range (in chunks of 16 blocks, measured flat) start
     * being seen by the player (m_6457_); those that leave the range, the level or are removed
     * stop being seen (m_6452_).
     */
    public void updateSeenEntities() {
        Set<Entity> now = new HashSet<>();
        if (!m_213877_() && m_9236_() != null) {
            for (Entity e : m_9236_().entities()) {
                if (e == this || e.m_213877_()) continue;
                double range = e.m_6095_().trackingRange() * 16.0;
                double dx = e.m_20185_() - m_20185_();
                double dz = e.m_20189_() - m_20189_();
                if (dx * dx + dz * dz <= range * range) now.add(e);
            }
        }
        for (Entity e : new ArrayList<>(seen)) {
            if (!now.contains(e)) {
                seen.remove(e);
                e.m_6452_(this);
            }
        }
        for (Entity e : now) {
            if (seen.add(e)) e.m_6457_(this);
        }
    }

    /** Damage taken shows (the hearts drop): printed with its type, who dealt it and the health left. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        float before = m_21223_();
        if (!super.m_6469_(source, amount)) return false;
        Entity by = source.m_7639_();
        System.out.println("[stand-in] " + m_6302_() + " took " + (before - m_21223_()) + " damage (" + source.m_19385_()
                + (by != null ? ", " + by.m_6095_().getKey() : "") + "), health " + m_21223_());
        return true;
    }

    /** Death counts one in the player's death statistic. */
    @Override
    public void m_6667_(DamageSource source) {
        boolean wasDead = isDeadFlag();
        super.m_6667_(source);
        if (!wasDead && isDeadFlag()) stats.increment(Stats.f_12988_.m_12902_(Stats.f_12935_), 1);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }

    public ServerStatsCounter m_8951_() {
        return stats;
    }

    /** A command source for the player, at its permission level. */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(f_8924_, this, m_6302_(), permissionLevel, false);
    }

    /** Moves the player into a level (leaving the one it is in) at a position and rotation. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (from != level) {
            if (from != null) from.removeEntity(this);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
        m_5616_(yRot);
    }

    /**
     * Forge's change of dimension: the teleporter says where the player lands (by default its
     * position, unchanged), and the player moves into the destination level there.
     */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        PortalInfo info = teleporter.getPortalInfo(this, destination,
                level -> new PortalInfo(m_20182_(), m_20184_(), m_146908_(), m_146909_()));
        if (info == null) return null;
        m_8999_(destination, info.pos.f_82479_, info.pos.f_82480_, info.pos.f_82481_, info.yRot, info.xRot);
        m_20256_(info.speed);
        return this;
    }

    /** A sound only this player hears: nothing is played here. */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
