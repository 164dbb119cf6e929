// Stand-in for Apotheosis's (Forge 1.20.1) dev.shadowsoffire.apotheosis.adventure.socket.gem.GemClass, written for RAD Companion from its calls.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;

/** The kind of gear a gem bonus applies to: a key and the gear categories it covers. */
public record GemClass(String key, List<String> types) {
    /** Stand-in helper: {"key": "...", "types": ["...", ...]} */
    public static final Codec<GemClass> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.fieldOf("key").forGetter(GemClass::key),
            Codec.STRING.listOf().fieldOf("types").forGetter(GemClass::types)
    ).apply(inst, GemClass::new));

    public GemClass {
        types = List.copyOf(types);
    }
}
