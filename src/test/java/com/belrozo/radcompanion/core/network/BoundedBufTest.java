/*
 * Checks BoundedBuf's bounded reads and writes on a FriendlyByteBuf: a count is refused when it is
 * negative, above its maximum or larger than the bytes left, lists are read only after their count
 * passes, strings are cut to a cap, and clamp pins values to a range.
 */
package com.belrozo.radcompanion.core.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.netty.handler.codec.DecoderException;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

class BoundedBufTest {
    /**
     * Writes n with m_130130_, then extraBytes one-byte booleans, so exactly extraBytes bytes
     * remain after the count.
     */
    private static FriendlyByteBuf count(int n, int extraBytes) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(n);
        for (int i = 0; i < extraBytes; i++) buf.writeBoolean(true);
        return buf;
    }

    @Test
    void countsOutsideTheBoundsOrPastTheRemainingBytesAreRefused() {
        // 65 is one above the maximum of 64, and the message names the field and both numbers.
        assertEquals("RAD: coins count 65 out of range (max 64)",
                assertThrows(DecoderException.class, () -> BoundedBuf.readCount(count(65, 100), 64, "coins")).getMessage());
        assertThrows(DecoderException.class, () -> BoundedBuf.readCount(count(-1, 100), 64, "coins"));
        // A count of 10 with only 4 bytes left is refused, since even one byte per element would
        // not fit.
        assertEquals("RAD: coins count 10 exceeds remaining bytes",
                assertThrows(DecoderException.class, () -> BoundedBuf.readCount(count(10, 4), 64, "coins")).getMessage());
        // A count equal to the bytes left, 4 and 4, is accepted.
        assertEquals(4, BoundedBuf.readCount(count(4, 4), 64, "coins"));
        // Zero with nothing left is accepted.
        assertEquals(0, BoundedBuf.readCount(count(0, 0), 64, "coins"));
    }

    @Test
    void listsAreReadAfterTheirCountIsChecked() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(2);
        buf.m_130130_(7);
        buf.m_130130_(9);
        // The count 2 passes the maximum of 8, then the reader, m_130242_, is applied twice to
        // give 7 and 9.
        assertEquals(List.of(7, 9), BoundedBuf.readList(buf, 8, "ints", FriendlyByteBuf::m_130242_));
    }

    @Test
    void writeUtfTruncatesToTheCapAndNullWritesEmpty() {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // Eight characters with a cap of 5 are written as abcde.
        BoundedBuf.writeUtf(buf, "abcdefgh", 5);
        // null is written as an empty string rather than failing.
        BoundedBuf.writeUtf(buf, null, 5);
        assertEquals("abcde", buf.m_130136_(5));
        assertEquals("", buf.m_130136_(5));
        assertEquals(100, BoundedBuf.clamp(150, 0, 100));
        assertEquals(0, BoundedBuf.clamp(-5, 0, 100));
    }
}
