// Stand-in for Minecraft 1.20.1's net.minecraft.client.multiplayer.ClientLevel, written for RAD Companion from its calls.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * The client's copy of the level the player is in. Client and integrated server share one
 * process, so a client level made over a server level sees that level's entities and game time;
 * one made from a dimension alone is a plain, empty client-side level.
 */
public class ClientLevel extends Level {

    private final Level source;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
        this.source = null;
    }

    /** A client view of the given (server) level. */
    public ClientLevel(Level source) {
        super(source.m_46472_(), true);
        this.source = source;
    }

    @Override
    public List<Entity> entities() {
        return source != null ? source.entities() : super.entities();
    }

    @Override
    public long m_46467_() {
        return source != null ? source.m_46467_() : super.m_46467_();
    }

    private int particles;

    /** Nothing is drawn: the particles added to this client level are only counted. */
    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles++;
    }

    /** Stand-in: how many particles have been added to this client level. */
    public int particles() {
        return particles;
    }

    /** getEntityCount */
    public int m_104813_() {
        return entities().size();
    }
}
