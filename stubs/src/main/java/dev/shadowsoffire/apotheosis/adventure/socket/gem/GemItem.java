// Stand-in for Apotheosis's (Forge 1.20.1) gem item, written for RAD Companion: a gem's stack and its tooltip. Not the real class.
package dev.shadowsoffire.apotheosis.adventure.socket.gem;

import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** The gem item: its stack names a gem and a rarity (GemRegistry.createGemStack); the tooltip lists the gem's bonuses at that rarity. */
public final class GemItem extends Item {
    GemItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        GemInstance gem = new GemInstance(ResourceLocation.m_135820_(tag.m_128461_("gem")), ResourceLocation.m_135820_(tag.m_128461_("rarity")));
        if (!gem.isValid()) return;
        for (GemBonus bonus : gem.gem().get().getBonuses()) {
            tooltip.add(bonus.getSocketBonusTooltip(stack, gem.rarity().get()));
        }
    }
}
