/*
 * Sends the editor screen's full state from server to client: whether to open the screen, wing
 * summaries, a status line with its colour, and an optional box given by a minimum corner, three
 * sizes and a cell value. decode reads fields in exactly the order encode writes them and bounds
 * what it accepts. handle passes the whole record to SanctumClientHandler on the client.
 */
package com.belrozo.radcompanion.module.sanctum.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.sanctum.client.SanctumClientHandler;

import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: everything the editor screen needs.
 */
public record EditorStateS2CPacket(
        boolean openScreen,
        List<WingInfo> wings,
        String status,
        int statusColor,
        boolean hasBox,
        String boxWing,
        int minX, int minY, int minZ,
        int w, int h, int d,
        int cell) implements RadPacket {

    public record WingInfo(String id, boolean enabled, int w, int h, int d, String source) {}

    public static EditorStateS2CPacket decode(FriendlyByteBuf buf) {
        boolean open = buf.readBoolean();
        // BoundedBuf.readList caps the list at 64 entries. Per wing, the id is capped at 64 and
        // the source at 16, matching encode.
        List<WingInfo> wings = BoundedBuf.readList(buf, 64, "editor wings", in ->
                new WingInfo(in.m_130136_(64), in.readBoolean(),
                        in.m_130242_(), in.m_130242_(), in.m_130242_(), in.m_130136_(16)));
        String status = buf.m_130136_(512);
        int statusColor = buf.readInt();
        boolean hasBox = buf.readBoolean();
        String boxWing = buf.m_130136_(64);
        // The minimum corner stays as raw ints, but the sizes are clamped to 0..64 and cell to
        // 1..64. A w of 100 becomes 64, and a cell of 0 becomes 1.
        return new EditorStateS2CPacket(open, wings, status, statusColor, hasBox, boxWing,
                buf.readInt(), buf.readInt(), buf.readInt(),
                BoundedBuf.clamp(buf.m_130242_(), 0, 64),
                BoundedBuf.clamp(buf.m_130242_(), 0, 64),
                BoundedBuf.clamp(buf.m_130242_(), 0, 64),
                BoundedBuf.clamp(buf.m_130242_(), 1, 64));
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(openScreen);
        // Decode caps: 64 wings and a 64^3 box.
        int count = Math.min(wings.size(), 64);
        buf.m_130130_(count);
        for (WingInfo info : wings.subList(0, count)) {
            buf.m_130072_(info.id(), 64);
            buf.writeBoolean(info.enabled());
            buf.m_130130_(info.w());
            buf.m_130130_(info.h());
            buf.m_130130_(info.d());
            buf.m_130072_(info.source(), 16);
        }
        // The status is cut to 500 characters before writing under the 512 cap, so a 700-character
        // status arrives as its first 500.
        buf.m_130072_(status == null ? "" : status.length() > 500
                ? status.substring(0, 500) : status, 512);
        buf.writeInt(statusColor);
        buf.writeBoolean(hasBox);
        buf.m_130072_(boxWing == null ? "" : boxWing, 64);
        buf.writeInt(minX);
        buf.writeInt(minY);
        buf.writeInt(minZ);
        buf.m_130130_(w);
        buf.m_130130_(h);
        buf.m_130130_(d);
        buf.m_130130_(cell);
    }

    @Override
    public void handle(NetworkEvent.Context ctx) {
        // The nested lambda reaches SanctumClientHandler only when running on the client dist.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SanctumClientHandler.handle(this));
    }
}
