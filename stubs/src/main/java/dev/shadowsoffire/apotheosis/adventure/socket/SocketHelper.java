// Stand-in for Apotheosis's (Forge 1.20.1) dev.shadowsoffire.apotheosis.adventure.socket.SocketHelper, written for RAD Companion from its calls.
package dev.shadowsoffire.apotheosis.adventure.socket;

import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemInstance;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The sockets of an item stack, kept in its tag:
 * {affix_data: {sockets: 2, gems: [{gem: "<gem id>", rarity: "<rarity id>"}, ...]}}
 * (each gem entry is the tag of a gem item, as GemRegistry.createGemStack writes it).
 */
public final class SocketHelper {
    public static final String AFFIX_DATA = "affix_data";
    public static final String SOCKETS = "sockets";
    public static final String GEMS = "gems";

    private SocketHelper() {
    }

    /** The number of sockets of the stack (0 without socket data). */
    public static int getSockets(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : tag.m_128469_(AFFIX_DATA).m_128451_(SOCKETS);
    }

    /** Gives the stack that many sockets. */
    public static void setSockets(ItemStack stack, int sockets) {
        CompoundTag affix = stack.m_41784_().m_128469_(AFFIX_DATA);
        affix.m_128405_(SOCKETS, sockets);
        stack.m_41784_().m_128365_(AFFIX_DATA, affix);
    }

    /** One instance per socket, in socket order; empty sockets give invalid instances. */
    public static List<GemInstance> getGems(ItemStack stack) {
        List<GemInstance> out = new ArrayList<>();
        if (stack == null || stack.m_41619_() || stack.m_41783_() == null) return out;
        CompoundTag affix = stack.m_41783_().m_128469_(AFFIX_DATA);
        ListTag gems = affix.m_128437_(GEMS, 10);
        int n = Math.max(affix.m_128451_(SOCKETS), gems.size());
        for (int i = 0; i < n; i++) {
            CompoundTag gem = gems.m_128728_(i);
            out.add(new GemInstance(id(gem, "gem"), id(gem, "rarity")));
        }
        return out;
    }

    private static ResourceLocation id(CompoundTag tag, String key) {
        return tag.m_128425_(key, 8) && !tag.m_128461_(key).isEmpty() ? ResourceLocation.m_135820_(tag.m_128461_(key)) : null;
    }
}
