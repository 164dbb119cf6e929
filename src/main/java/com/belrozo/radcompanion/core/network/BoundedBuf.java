/*
 * Supplies size-checked read helpers and a length-capped write helper for packet codecs, so a
 * decoder rejects an oversized list count with a DecoderException before allocating anything and
 * an encoder never writes a string longer than the cap it declares.
 */
package com.belrozo.radcompanion.core.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Bounds-checked wire primitives for {@link RadPacket} decoders. A packet payload is attacker-controlled, so every
 * list is bounded before allocation and every string is length-capped, instead of trusting the encoder.
 */
public final class BoundedBuf {
    private BoundedBuf() {
    }

    /** Read a non-negative list-size / element-count, rejecting anything outside {@code [0, max]}. */
    public static int readCount(FriendlyByteBuf buf, int max, String what) {
        int n = buf.m_130242_();
        // Example: with max 64, a count of 100 or -1 throws here; a count of 10 with 4 readable
        // bytes passes this check but fails the next.
        if (n < 0 || n > max) throw new DecoderException("RAD: " + what + " count " + n + " out of range (max " + max + ")");
        // A count larger than the remaining bytes can never be satisfied: reject it before allocating.
        if (n > buf.readableBytes()) throw new DecoderException("RAD: " + what + " count " + n + " exceeds remaining bytes");
        return n;
    }

    /** Read a bounded {@code List<T>}: validate the count, then {@code reader.apply} that many times. */
    public static <T> List<T> readList(FriendlyByteBuf buf, int max, String what, Function<FriendlyByteBuf, T> reader) {
        int n = readCount(buf, max, what);
        List<T> out = new ArrayList<>(n);
        for (int i = 0; i < n; i++) out.add(reader.apply(buf));
        return out;
    }

    /** Write a string, truncated to {@code max} so the encode side can't trip the decode-side length guard. */
    public static void writeUtf(FriendlyByteBuf buf, String value, int max) {
        String v = value == null ? "" : value;
        // Truncation cuts by char count, then the same max is passed to the write call as its
        // limit.
        buf.m_130072_(v.length() > max ? v.substring(0, max) : v, max);
    }

    /** Clamp a decoded number to a sane range. */
    public static int clamp(int value, int min, int max) {
        // Example: clamp(150, 0, 100) gives 100 and clamp(-5, 0, 100) gives 0.
        return Math.max(min, Math.min(max, value));
    }
}
