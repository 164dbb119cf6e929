/*
 * Looks up the entity persistent-data accessor by name once and caches it in static fields.
 * persistentData and present share this one resolution, so later calls skip the method search.
 */
package com.belrozo.radcompanion.core.compat;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Optional KubeJS compatibility. RAD works with or without KubeJS. KubeJS's
 * {@code kjs$getPersistentData} getter on Entity is resolved and invoked through {@link Reflect}
 * so nothing hard-links KubeJS.
 */
public final class KubeJsCompat {

    /** Resolved lazily once; null until resolved or if KubeJS is absent. */
    private static volatile Method persistentDataMethod;
    /**
     * Kept separate from persistentDataMethod so that an absent accessor, cached as null, is not
     * searched for again.
     */
    private static volatile boolean resolved;

    private KubeJsCompat() {}

    /**
     * @return the KubeJS persistent data tag for {@code entity}, or null if the accessor is
     *     missing or does not return a tag.
     */
    @Nullable
    public static CompoundTag persistentData(final Entity entity) {
        if (!resolved) {
            persistentDataMethod = Reflect.method(Entity.class, "kjs$getPersistentData");
            // Written after the method; since both fields are volatile, a thread that sees
            // resolved as true also sees the stored method.
            resolved = true;
        }
        final Object result = Reflect.invoke(persistentDataMethod, entity);
        // Any result that is not a tag, null included, comes back as null.
        return (result instanceof CompoundTag tag) ? tag : null;
    }

    /** @return true if KubeJS's entity persistent-data accessor is reachable. */
    public static boolean present() {
        resolvePersistentData();
        return persistentDataMethod != null;
    }

    private static void resolvePersistentData() {
        if (!resolved) {
            persistentDataMethod = Reflect.method(Entity.class, "kjs$getPersistentData");
            resolved = true;
        }
    }
}
