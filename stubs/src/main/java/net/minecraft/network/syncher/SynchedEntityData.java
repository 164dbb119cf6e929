// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.SynchedEntityData, written for RAD Companion from its calls.
package net.minecraft.network.syncher;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.world.entity.Entity;

/**
 * An entity's synced values, keyed by accessor. Client and server share the entity here, so a
 * changed value tells the entity at once (its m_7350_), as a client receiving the update would.
 */
public class SynchedEntityData {
    private static int nextId;

    private final Entity entity;
    private final Map<EntityDataAccessor<?>, Object> values = new LinkedHashMap<>();

    public SynchedEntityData(Entity entity) {
        this.entity = entity;
    }

    /** defineId: a new accessor for a slot of the given class. */
    public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(nextId++, serializer);
    }

    /** define: the slot and its first value; defining a slot twice is refused. */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate id value for " + key);
        }
        values.put(key, value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown synced data " + key + " on " + entity);
        }
        return (T) values.get(key);
    }

    /** set: stores the value; when it changed, the entity is told. */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key)) {
            throw new IllegalArgumentException("Unknown synced data " + key + " on " + entity);
        }
        Object old = values.put(key, value);
        if (!Objects.equals(old, value) && entity != null) {
            entity.m_7350_(key);
        }
    }
}
