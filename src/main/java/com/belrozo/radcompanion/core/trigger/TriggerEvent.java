/*
 * Carries one trigger occurrence from TriggerBus to its listeners; matches tests it against a spec
 * string, either a plain id compared with the target and aliases, or a #-prefixed tag checked
 * against the subject.
 */
package com.belrozo.radcompanion.core.trigger;

import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** An event dispatched by {@link TriggerBus} to its subscribed listeners. */
public record TriggerEvent(ServerPlayer player, String type, String target, int value,
                           @Nullable Object subject, Set<String> aliases) {

    /**
     * True when {@code spec} means this event: an exact id / alias (case-insensitive), or a
     * {@code #namespace:tag} resolved against {@link #subject()} (items and entities only).
     */
    public boolean matches(@Nullable String spec) {
        if (spec == null) return false;
        String s = spec.trim();
        if (s.isEmpty()) return false;

        if (s.startsWith("#")) {
            ResourceLocation tagId = ResourceLocation.m_135820_(s.substring(1));
            // A null result from parsing the text after '#' counts as no match.
            if (tagId == null) return false;
            if (subject instanceof ItemStack stack) {
                return stack.m_204117_(TagKey.m_203882_(Registries.f_256913_, tagId));
            }
            if (subject instanceof Entity entity) {
                return entity.m_6095_().m_204039_(TagKey.m_203882_(Registries.f_256939_, tagId));
            }
            // Tag specs never compare against the target string, so block_break and dimension
            // events, whose subject is null, fail every # spec.
            return false;
        }

        // The target comparison ignores case, but aliases are looked up with the lower-cased spec,
        // so only lower-case aliases can match; e.g. spec "Minecraft:Stone" matches target
        // "minecraft:stone".
        return s.equalsIgnoreCase(target) || aliases.contains(s.toLowerCase(java.util.Locale.ROOT));
    }
}
