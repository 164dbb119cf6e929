// Stand-in for Minecraft 1.20.1's net.minecraft.network.syncher.EntityDataSerializers, written for RAD Companion from its calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    private EntityDataSerializers() {
    }

    /** Booleans. */
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {
        @Override
        public String toString() {
            return "boolean";
        }
    };
}
