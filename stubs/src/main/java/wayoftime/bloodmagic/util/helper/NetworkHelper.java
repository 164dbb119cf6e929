// Stand-in for Blood Magic's wayoftime.bloodmagic.util.helper.NetworkHelper, written for RAD Companion from its
// reflective lookup (getSoulNetwork(Player)).
package wayoftime.bloodmagic.util.helper;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.player.Player;
import wayoftime.bloodmagic.core.data.SoulNetwork;

/** Each player's soul network, by UUID: empty (0 LP) until something fills it (the start's lp line). */
public final class NetworkHelper {
    private static final Map<UUID, SoulNetwork> NETWORKS = new ConcurrentHashMap<>();

    private NetworkHelper() {
    }

    public static SoulNetwork getSoulNetwork(Player player) {
        return NETWORKS.computeIfAbsent(player.m_20148_(), id -> new SoulNetwork());
    }
}
