// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.EntityDataAccessor, written for RAD Companion from its calls.
package net.minecraft.network.syncher;

/** A key of a synced entity data slot; each defineId call makes a distinct one. */
public final class EntityDataAccessor<T> {
    private final int id;
    private final EntityDataSerializer<T> serializer;

    EntityDataAccessor(int id, EntityDataSerializer<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    public int id() {
        return id;
    }

    public EntityDataSerializer<T> serializer() {
        return serializer;
    }

    @Override
    public String toString() {
        return "EntityDataAccessor[" + id + ", " + serializer + "]";
    }
}
