/*
 * Holds one combo spell's data as an Apotheosis gem bonus. The codec reads it from data, the
 * constructor lower-cases school and style and freezes the collections, and resolveValues picks
 * the per-rarity numbers that the tooltip then formats. supports() admits only rarities with an
 * exact entry. resolveValues instead falls back to the strongest entry, so the tooltip still has
 * numbers for a rarity without its own.
 */
package com.belrozo.radcompanion.module.combospell.bonus;

import com.google.common.base.Preconditions;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemClass;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * RAD combo-spell gem bonus: carries the spell school, name, VFX style, glyphs and per-rarity
 * values of a combo spell inside an Apotheosis GemBonus.
 */
public class ComboSpellBonus extends GemBonus {

    /**
     * Only spell_school and values are required. The other fields default, so a minimal entry gets
     * the name "Arcane Finisher", the arcane style, no glyphs and an empty Iron's spell id. The
     * values map is keyed by rarity id.
     */
    public static final Codec<ComboSpellBonus> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            gemClass(),
            Codec.STRING.fieldOf("spell_school").forGetter(ComboSpellBonus::getSpellSchool),
            Codec.STRING.optionalFieldOf("spell_name", "Arcane Finisher").forGetter(ComboSpellBonus::getSpellName),
            Codec.STRING.optionalFieldOf("vfx_style", "arcane").forGetter(ComboSpellBonus::getVfxStyle),
            Codec.STRING.listOf().optionalFieldOf("glyphs", java.util.List.of()).forGetter(ComboSpellBonus::getGlyphs),
            Codec.STRING.optionalFieldOf("irons_spell_id", "").forGetter(ComboSpellBonus::getIronsSpellId),
            Codec.unboundedMap(ResourceLocation.f_135803_, SpellTierValues.CODEC).fieldOf("values").forGetter(ComboSpellBonus::getValues)
    ).apply(inst, ComboSpellBonus::new));

    private final String spellSchool;       // lower-cased, e.g. blood_magic
    private final String spellName;
    private final String vfxStyle;          // lower-cased, see ComboStyle
    private final List<String> glyphs;
    private final String ironsSpellId;      // Iron's Spellbooks spell id, empty when absent
    private final Map<ResourceLocation, SpellTierValues> values;

    public ComboSpellBonus(GemClass gemClass, String spellSchool, String spellName, String vfxStyle, List<String> glyphs, String ironsSpellId, Map<ResourceLocation, SpellTierValues> values) {
        super(ComboSpellRegistry.BONUS_ID, gemClass);
        // Lower-casing here lets later checks, such as the blood_magic comparison, match however
        // the data spelled it; Locale.ROOT keeps the result independent of the server locale.
        this.spellSchool = spellSchool.toLowerCase(java.util.Locale.ROOT);
        this.spellName = spellName;
        this.vfxStyle = vfxStyle.toLowerCase(java.util.Locale.ROOT);
        // List.copyOf and Map.copyOf make the stored collections immutable, so the getters can
        // hand them out directly; both reject null elements, keys or values.
        this.glyphs = java.util.List.copyOf(glyphs);
        this.ironsSpellId = ironsSpellId;
        this.values = Map.copyOf(values);
    }

    public String getSpellSchool() {
        return this.spellSchool;
    }

    public String getSpellName() {
        return this.spellName;
    }

    public String getVfxStyle() {
        return this.vfxStyle;
    }

    public List<String> getGlyphs() {
        return this.glyphs;
    }

    public String getIronsSpellId() {
        return this.ironsSpellId;
    }

    public Map<ResourceLocation, SpellTierValues> getValues() {
        return this.values;
    }

    /**
     * Returns the entry for the exact rarity; otherwise the entry with the highest amplify
     * (ties go to the shorter cooldown). Null only when there are no entries.
     */
    @Nullable
    public SpellTierValues resolveValues(LootRarity rarity) {
        // A rarity with no registry key skips straight to the fallback.
        ResourceLocation rarityId = RarityRegistry.INSTANCE.getKey(rarity);
        if (rarityId != null && values.containsKey(rarityId)) {
            return values.get(rarityId);
        }
        // Fallback: strongest (highest amplify) entry.
        SpellTierValues best = null;
        // Example: entries amp 2/cd 100, amp 2/cd 60 and amp 1/cd 20 give the amp 2/cd 60 entry.
        // On a full tie the first one iterated wins, and Map.copyOf's iteration order is
        // unspecified.
        for (SpellTierValues v : values.values()) {
            if (best == null || v.amplify() > best.amplify()
                    || (v.amplify() == best.amplify() && v.cooldownTicks() < best.cooldownTicks())) {
                best = v;
            }
        }
        return best;
    }

    @Override
    public Codec<? extends GemBonus> getCodec() {
        return CODEC;
    }

    @Override
    public Component getSocketBonusTooltip(ItemStack gem, LootRarity rarity) {
        SpellTierValues tv = resolveValues(rarity);
        if (tv == null) {
            return Component.m_237113_("Combo Finisher: " + this.spellName).m_130940_(ChatFormatting.AQUA);
        }

        // With the default 80 ticks this reads "4.0s".
        String cdStr = String.format(java.util.Locale.ROOT, "%.1fs", tv.cooldownSeconds());

        // Blood Magic path: show LP cost + bonus damage and heal display.
        if ("blood_magic".equals(spellSchool)) {
            String dmgStr = String.format(java.util.Locale.ROOT, "%.1f", tv.bonusDamage());
            // Heal is halved for display next to a heart, at two health points per heart; the
            // defaults show "(+4.0 true dmg, +1.0❤, 150 LP, 4.0s CD)".
            String healStr = String.format(java.util.Locale.ROOT, "%.1f", tv.healAmount() / 2f);
            return Component.m_237113_("Combo Finisher: ").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_(spellName).m_130940_(ChatFormatting.RED))
                    .m_7220_(Component.m_237113_(" (+" + dmgStr + " true dmg, +" + healStr + "\u2764, " + tv.bloodLpCost() + " LP, " + cdStr + " CD)").m_130940_(ChatFormatting.GRAY));
        }

        // Standard spellbook-school path: show amplify (if nonzero), discount, cooldown.
        String ampStr = tv.amplify() > 0 ? " Amp +" + tv.amplify() + "," : "";
        return Component.m_237113_("Combo Finisher: ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(spellName).m_130940_(ChatFormatting.AQUA))
                .m_7220_(Component.m_237113_(" (" + ampStr + " -" + tv.discountPercent() + "% cost, " + cdStr + " CD)").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public int getNumberOfUUIDs() {
        return 0; // no AttributeModifier UUIDs used
    }

    @Override
    public GemBonus validate() {
        Preconditions.checkNotNull(this.spellSchool, "ComboSpellBonus requires a non-null spell_school");
        // An empty values map fails here with IllegalArgumentException, which also guarantees
        // resolveValues has an entry to fall back to.
        Preconditions.checkArgument(!this.values.isEmpty(), "ComboSpellBonus requires at least one rarity value entry");
        return this;
    }

    @Override
    public boolean supports(LootRarity rarity) {
        ResourceLocation rarityId = RarityRegistry.INSTANCE.getKey(rarity);
        // Unlike resolveValues there is no fallback, so a rarity missing from values is not
        // supported.
        return rarityId != null && this.values.containsKey(rarityId);
    }
}
