/*
 * Sends per-wing progress counts from server to client, where handle stores the room list in
 * SanctumClientState. of converts SanctumProgress rooms and keeps at most MAX_ROOMS. On the wire,
 * each room is written as wing id, then total, then shown.
 */
package com.belrozo.radcompanion.module.sanctum.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.sanctum.client.SanctumClientState;
import com.belrozo.radcompanion.module.sanctum.world.SanctumProgress;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: per-wing progress (shown/total). */
public record SanctumProgressS2CPacket(List<Room> rooms) implements RadPacket {

    public static final int MAX_ROOMS = 32;

    public record Room(String wingId, int shown, int total) {}

    public static SanctumProgressS2CPacket of(List<SanctumProgress.Room> rooms) {
        List<Room> out = new ArrayList<>();
        for (SanctumProgress.Room r : rooms) {
            // Stops after 32 rooms, so a 40-room list keeps only its first 32 in iteration order.
            // This keeps the count encode writes within decode's readCount cap.
            if (out.size() >= MAX_ROOMS) {
                break;
            }
            out.add(new Room(r.wingId(), r.shown(), r.total()));
        }
        return new SanctumProgressS2CPacket(out);
    }

    public static SanctumProgressS2CPacket decode(FriendlyByteBuf buf) {
        int n = BoundedBuf.readCount(buf, MAX_ROOMS, "sanctum progress rooms");
        List<Room> rooms = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            String id = buf.m_130136_(64);
            // total is read first so that shown can be clamped against it. A total of 5000 becomes
            // 4096, and a shown of 10 with a total of 8 becomes 8, so shown never exceeds total
            // here.
            int total = BoundedBuf.clamp(buf.m_130242_(), 0, 4096);
            int shown = BoundedBuf.clamp(buf.m_130242_(), 0, total);
            rooms.add(new Room(id, shown, total));
        }
        // List.copyOf gives the client an unmodifiable list.
        return new SanctumProgressS2CPacket(List.copyOf(rooms));
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(rooms.size());
        for (Room r : rooms) {
            BoundedBuf.writeUtf(buf, r.wingId(), 64);
            // Total is written before shown, the order decode relies on for its clamp.
            buf.m_130130_(r.total());
            buf.m_130130_(r.shown());
        }
    }

    @Override
    public void handle(NetworkEvent.Context ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> SanctumClientState.setProgress(rooms));
    }
}
