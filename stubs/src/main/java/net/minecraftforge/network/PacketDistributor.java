// Stand-in for Forge 1.20.1's net.minecraftforge.network.PacketDistributor, written for RAD Companion from its calls.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Picks the players (clients) a clientbound packet goes to. */
public class PacketDistributor<T> {
    /** One player. */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(player -> {
        List<ServerPlayer> out = new ArrayList<>();
        ServerPlayer p = player.get();
        if (p != null) {
            out.add(p);
        }
        return out;
    });

    /** Every player in the point's dimension within its radius. */
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(point -> {
        TargetPoint tp = point.get();
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            if (!p.m_284548_().m_46472_().equals(tp.dim)) {
                continue;
            }
            double dx = p.m_20185_() - tp.x;
            double dy = p.m_20186_() - tp.y;
            double dz = p.m_20189_() - tp.z;
            if (dx * dx + dy * dy + dz * dz < tp.r2) {
                out.add(p);
            }
        }
        return out;
    });

    private final Function<Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        // In this stub a target only names players, and the list is worked out again on each
        // players() call; Forge's PacketTarget instead carries a sender that writes the packet to
        // the network.
        return new PacketTarget(() -> targets.apply(input));
    }

    private static List<ServerPlayer> players() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no integrated server running, every target resolves to no players, so send()
        // delivers nothing.
        if (server == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(server.m_6846_().m_11314_());
    }

    /** A point with a radius in a dimension. */
    public static final class TargetPoint {
        public final double x;
        public final double y;
        public final double z;
        public final double r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(double x, double y, double z, double r, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r * r;
            this.dim = dim;
        }
    }

    /** The resolved target of one send. */
    public static final class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;

        PacketTarget(Supplier<List<ServerPlayer>> players) {
            this.players = players;
        }

        public List<ServerPlayer> players() {
            return players.get();
        }
    }
}
