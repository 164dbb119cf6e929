/*
 * Casts an Ars Nouveau touch spell on a chosen target, reaching every Ars Nouveau type only
 * through reflection. A lazy init() looks up classes, methods, constructors and singleton glyphs
 * once and caches them in static fields, recording either availability or an error message; every
 * later cast reuses that cache. castTouchSpell resolves the configured glyph ids, orders them into
 * a part list, builds the spell and checks its scaled mana cost. It then creates a spell context
 * and runs the resolver against the target, draining mana only after resolution returns. Every
 * failure comes back as a CastResult, never as a thrown exception.
 */
package com.belrozo.radcompanion.module.combospell.bridge;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.module.combospell.bonus.SpellTierValues;
import com.belrozo.radcompanion.module.combospell.config.ComboSpellConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;

/**
 * Reflective bridge into the Ars Nouveau spell API.
 * Compatible with com.hollingsworth.arsnouveau.api.spell.* package structure.
 * 
 * Builds a touch spell from configured glyphs and resolves it on the target,
 * with fallbacks for differing Spell and SpellContext constructors.
 */
public final class ArsNouveauBridge {

    private ArsNouveauBridge() {
    }

    /**
     * Outcome of one cast. manaSpent is the cost actually drained: 0 on failure, on a zero cost,
     * or when player.m_7500_() skipped the mana check. reason is "OK" on success, otherwise a
     * readable failure message.
     */
    public record CastResult(boolean succeeded, int manaSpent, String reason) {
    }

    /**
     * Set on the first init() call whatever the outcome, so a failed setup is never retried;
     * available then stays false for the rest of the run.
     */
    private static boolean initialized = false;
    private static boolean available = false;
    /**
     * Starts as the not-loaded message, is replaced by the not-installed or exception text, and
     * becomes null only on success; castTouchSpell returns it as the failure reason.
     */
    private static String initError = "Ars Nouveau not loaded";

    // Reflected Methods/Constructors
    private static Method getManaMethod;
    /**
     * getCurrentMana and removeMana are invoked on the capability object taken from getMana's
     * LazyOptional.
     */
    private static Method getCurrentManaMethod;
    private static Method removeManaMethod;
    /**
     * After a successful init at least one of these two is non-null; lookupGlyph prefers the
     * single-part lookup.
     */
    private static Method getSpellPartMethod;
    private static Method getSpellPartMapMethod;

    /**
     * Static INSTANCE singletons: the touch method always leads the part list, and amplify is
     * appended once per tier amplify level after each effect.
     */
    private static Object methodTouchInstance;
    private static Object augmentAmplifyInstance;
    private static Class<?> spellClass;
    private static Class<?> abstractSpellPartClass;
    private static Class<?> abstractAugmentClass;
    
    /**
     * Exactly one Spell building path is filled: the List constructor when it exists, otherwise
     * the no-arg constructor together with add().
     */
    private static Constructor<?> spellListConstructor; // new Spell(List.of(...))
    private static Constructor<?> spellNoArgConstructor; // new Spell() then add()
    private static Method spellAddMethod;
    /**
     * Holds getCost, or getNoDiscountCost when getCost is absent; its result is cast to Integer.
     */
    private static Method spellGetCostMethod;
    
    // SpellContext construction dependencies:
    private static Method spellContextFromEntity3; // fromEntity(spell, entity, weapon)
    private static Constructor<?> spellContextCtor4; // new SpellContext(level, spell, entity, wrappedCaster)
    private static Constructor<?> spellContextCtor5; // new SpellContext(level, spell, entity, wrappedCaster, weapon)
    private static Constructor<?> spellContextCtor3; // new SpellContext(level, spell, entity)
    
    /**
     * PlayerCaster is instantiated on each cast through its Player constructor, and only on the
     * ctor4 and ctor5 paths.
     */
    private static Class<?> playerCasterClass;
    /**
     * The resolver is built from a SpellContext; onResolveEffect then receives the level and an
     * EntityHitResult for the target.
     */
    private static Constructor<?> spellResolverConstructor;
    private static Method onResolveEffectMethod;

    /**
     * Runs every reflective lookup once. Required lookups throw into the outer catch, which leaves
     * available false. Optional ones swallow their own NoSuchMethodException and leave a null
     * field. spellClass and abstractSpellPartClass must be loaded before the Spell and
     * SpellContext signatures that use them as parameter types.
     */
    private static void init() {
        if (initialized) {
            return;
        }
        // Marked before any work, so a setup that throws is not repeated on every cast.
        initialized = true;

        // With the mod absent no Ars Nouveau class is touched, and castTouchSpell reports this
        // message.
        if (!ModList.get().isLoaded("ars_nouveau")) {
            initError = "Ars Nouveau mod not installed";
            return;
        }

        try {
            // Locate CapabilityRegistry & Mana Capability
            Class<?> capRegistry = findClass(
                    "com.hollingsworth.arsnouveau.setup.registry.CapabilityRegistry",
                    "com.hollingsworth.arsnouveau.common.capability.CapabilityRegistry");
            // findClass tries the two CapabilityRegistry package locations in order. getMana is
            // later invoked statically with a null receiver.
            getManaMethod = capRegistry.getMethod("getMana", LivingEntity.class);

            Class<?> iManaCap = Class.forName("com.hollingsworth.arsnouveau.api.mana.IManaCap");
            getCurrentManaMethod = iManaCap.getMethod("getCurrentMana");
            // removeMana takes a double, so the integer cost is widened when it is drained.
            removeManaMethod = iManaCap.getMethod("removeMana", double.class);

            // Glyph Registry mapping
            Class<?> glyphRegistry = Class.forName("com.hollingsworth.arsnouveau.api.registry.GlyphRegistry");
            // Only public static methods are considered, matched by lower-cased name, so any
            // capitalisation of getSpellPart matches. The single lookup must take exactly one
            // ResourceLocation; the map getter must take none. If several methods match, the last
            // one getMethods returns is kept.
            for (Method m : glyphRegistry.getMethods()) {
                if (Modifier.isStatic(m.getModifiers())) {
                    String lower = m.getName().toLowerCase(Locale.ROOT);
                    if (lower.equals("getspellpart") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == ResourceLocation.class) {
                        getSpellPartMethod = m;
                    } else if (lower.equals("getspellpartmap") && m.getParameterCount() == 0) {
                        getSpellPartMapMethod = m;
                    }
                }
            }
            // Either lookup path is enough; init fails only when neither was found.
            if (getSpellPartMethod == null && getSpellPartMapMethod == null) {
                throw new NoSuchMethodException("GlyphRegistry.getSpellpart(ResourceLocation) or getSpellpartMap() not found");
            }

            // Singleton glyph instances
            Class<?> methodTouchClass = Class.forName("com.hollingsworth.arsnouveau.common.spell.method.MethodTouch");
            // getField finds only public fields; get(null) reads the static singleton.
            Field touchField = methodTouchClass.getField("INSTANCE");
            methodTouchInstance = touchField.get(null);

            Class<?> ampClass = Class.forName("com.hollingsworth.arsnouveau.common.spell.augment.AugmentAmplify");
            Field ampField = ampClass.getField("INSTANCE");
            augmentAmplifyInstance = ampField.get(null);

            // Spell & Parts
            spellClass = Class.forName("com.hollingsworth.arsnouveau.api.spell.Spell");
            abstractSpellPartClass = Class.forName("com.hollingsworth.arsnouveau.api.spell.AbstractSpellPart");
            abstractAugmentClass = Class.forName("com.hollingsworth.arsnouveau.api.spell.AbstractAugment");

            // The no-arg constructor and add() are looked up only when the List constructor is
            // missing. If they are missing too, the inner NoSuchMethodException reaches the outer
            // catch and init fails.
            try {
                spellListConstructor = spellClass.getConstructor(List.class);
            } catch (NoSuchMethodException ignored) {
                spellNoArgConstructor = spellClass.getConstructor();
                spellAddMethod = spellClass.getMethod("add", abstractSpellPartClass);
            }

            // Same pattern for the cost getter: getNoDiscountCost is tried only when getCost is
            // missing, and its absence fails init.
            try {
                spellGetCostMethod = spellClass.getMethod("getCost");
            } catch (NoSuchMethodException e) {
                spellGetCostMethod = spellClass.getMethod("getNoDiscountCost");
            }

            Class<?> spellContextClass = Class.forName("com.hollingsworth.arsnouveau.api.spell.SpellContext");
            Class<?> wrappedCasterClass = Class.forName("com.hollingsworth.arsnouveau.api.spell.wrapped_caster.IWrappedCaster");
            playerCasterClass = Class.forName("com.hollingsworth.arsnouveau.api.spell.wrapped_caster.PlayerCaster");

            // Each context factory is optional. A missing signature just leaves its field null,
            // and createSpellContext skips it.
            try {
                spellContextFromEntity3 = spellContextClass.getMethod("fromEntity", spellClass, LivingEntity.class, ItemStack.class);
            } catch (NoSuchMethodException ignored) {
            }
            try {
                spellContextCtor4 = spellContextClass.getConstructor(Level.class, spellClass, LivingEntity.class, wrappedCasterClass);
            } catch (NoSuchMethodException ignored) {
            }
            try {
                spellContextCtor5 = spellContextClass.getConstructor(Level.class, spellClass, LivingEntity.class, wrappedCasterClass, ItemStack.class);
            } catch (NoSuchMethodException ignored) {
            }
            try {
                spellContextCtor3 = spellContextClass.getConstructor(Level.class, spellClass, LivingEntity.class);
            } catch (NoSuchMethodException ignored) {
            }

            // Init fails only when none of the four ways to create a context exists.
            if (spellContextFromEntity3 == null && spellContextCtor4 == null && spellContextCtor5 == null && spellContextCtor3 == null) {
                throw new NoSuchMethodException("No compatible SpellContext factory/constructor found");
            }

            Class<?> resolverClass = Class.forName("com.hollingsworth.arsnouveau.api.spell.SpellResolver");
            spellResolverConstructor = resolverClass.getConstructor(spellContextClass);
            onResolveEffectMethod = resolverClass.getMethod("onResolveEffect", Level.class, HitResult.class);

            // Reached only when every required lookup succeeded; clearing initError is what marks
            // success.
            available = true;
            initError = null;
            RadCompanion.LOGGER.info("[RAD ComboSpell] Hooked into Ars Nouveau 1.20.1 API successfully " +
                    "(fromEntity={}, ctor4={}, ctor5={}).",
                    spellContextFromEntity3 != null,
                    spellContextCtor4 != null,
                    spellContextCtor5 != null);

        } catch (Exception e) {
            // Any failed required lookup ends here, including reflective access errors from the
            // INSTANCE reads. The stored text is returned verbatim as CastResult.reason on every
            // later cast.
            available = false;
            initError = "Ars init failed: " + e.getClass().getSimpleName() + ": " + e.getMessage();
            RadCompanion.LOGGER.error("[RAD ComboSpell] {}", initError, e);
        }
    }

    /**
     * Returns the first name that loads, trying names in order. If all fail, rethrows the last
     * ClassNotFoundException; with no names at all, throws a new one.
     */
    private static Class<?> findClass(String... names) throws ClassNotFoundException {
        ClassNotFoundException last = null;
        for (String n : names) {
            try {
                return Class.forName(n);
            } catch (ClassNotFoundException e) {
                last = e;
            }
        }
        throw last != null ? last : new ClassNotFoundException("No class candidates provided");
    }

    /**
     * Casts one combo spell built from glyphIds at target. glyphIds and values must be non-null,
     * since both are used directly. Unparsable or unknown ids are skipped. Mana is checked before
     * resolution but removed only after onResolveEffect returns normally, so an exception during
     * resolution charges nothing.
     */
    public static CastResult castTouchSpell(net.minecraft.server.level.ServerPlayer player, LivingEntity target,
            ItemStack weapon, List<String> glyphIds, SpellTierValues values) {
        init();
        if (!available) {
            return new CastResult(false, 0, initError != null ? initError : "Ars Nouveau unavailable");
        }

        // An empty list fails before any reflection is used.
        if (glyphIds.isEmpty()) {
            return new CastResult(false, 0, "No glyphs configured");
        }

        try {
            // 1. Resolve glyph instances and split into effects & augments
            List<Object> effects = new ArrayList<>();
            List<Object> augments = new ArrayList<>();

            for (String rawId : glyphIds) {
                // An id for which m_135820_ returns null is skipped without a log line; a parsed
                // id missing from the registry is logged at debug and skipped.
                ResourceLocation rl = ResourceLocation.m_135820_(rawId);
                if (rl == null) {
                    continue;
                }
                Object part = lookupGlyph(rl);
                if (part == null) {
                    RadCompanion.LOGGER.debug("[RAD ComboSpell] Optional glyph '{}' not found, skipping.", rawId);
                    continue;
                }
                // Glyphs are split by type, so every augment is later attached to every effect,
                // wherever it appeared in the config.
                if (abstractAugmentClass.isInstance(part)) {
                    augments.add(part);
                } else {
                    effects.add(part);
                }
            }

            // A config with only augments, or only unknown ids, fails here before any mana is
            // checked.
            if (effects.isEmpty()) {
                return new CastResult(false, 0, "No valid effect glyphs found in GlyphRegistry");
            }

            // 2. Build spell part list configured per tier:
            // Structure: [MethodTouch, then per effect: Effect, Augments..., AugmentAmplify (repeated per tier)]
            List<Object> parts = new ArrayList<>();
            parts.add(methodTouchInstance);

            // Example: glyphs [harm, break, extend] with amplify 2 give [touch, harm, extend,
            // amplify, amplify, break, extend, amplify, amplify]. A zero or negative amplify adds
            // no amplify parts.
            for (Object effect : effects) {
                parts.add(effect);
                parts.addAll(augments);
                
                // Insert AugmentAmplify for the tier's amplify value
                for (int i = 0; i < Math.max(0, values.amplify()); i++) {
                    parts.add(augmentAmplifyInstance);
                }
            }

            Object spell = buildSpell(parts);

            // 3. Mana extraction check
            int rawCost = (Integer) spellGetCostMethod.invoke(spell);
            // The discount is clamped to [0, 1] and the global multiplier applied after it.
            // Example: rawCost 50, discount 0.2, multiplier 1.5 gives round(50 × 0.8 × 1.5) = 60.
            // A discount of 1 or a multiplier of 0 gives cost 0, which skips the mana check.
            double discount = Math.max(0.0, Math.min(1.0, values.costDiscount()));
            double globalMult = ComboSpellConfig.MANA_COST_MULTIPLIER.get();
            int finalCost = (int) Math.round(rawCost * (1.0 - discount) * globalMult);

            Object manaCap = null;
            // The check is skipped when finalCost is not positive or player.m_7500_() returns
            // true. manaCap then stays null, so nothing is drained and manaSpent is reported as 0.
            if (finalCost > 0 && !player.m_7500_()) {
                LazyOptional<Object> manaOpt = (LazyOptional<Object>) getManaMethod.invoke(null, player);
                if (manaOpt == null || !manaOpt.isPresent()) {
                    return new CastResult(false, 0, "Player mana capability missing");
                }
                manaCap = manaOpt.orElse(null);
                // The mana value is unboxed as Double and compared with the integer cost, so 59.9
                // mana fails a cost of 60. The message truncates it to 59.
                double currentMana = (Double) getCurrentManaMethod.invoke(manaCap);
                if (currentMana < finalCost) {
                    return new CastResult(false, 0, "Insufficient Mana (" + (int)currentMana + "/" + finalCost + ")");
                }
            }

            // 4. Create and resolve SpellContext
            ServerLevel level = player.m_284548_();
            Object spellContext = createSpellContext(level, spell, player, weapon);
            
            // Construct resolver and run it!
            Object resolver = spellResolverConstructor.newInstance(spellContext);
            // The spell resolves as if it hit the target directly. The weapon reaches the context
            // only on the fromEntity and five-argument paths.
            onResolveEffectMethod.invoke(resolver, level, new EntityHitResult(target));

            // 5. Drain mana successfully
            if (manaCap != null) {
                // Draining comes after resolution, and the earlier check reserves nothing; the
                // amount removed is the finalCost that was compared.
                removeManaMethod.invoke(manaCap, (double) finalCost);
            }

            return new CastResult(true, manaCap != null ? finalCost : 0, "OK");

        } catch (Exception e) {
            // Reflective calls wrap thrown exceptions, so the cause is unwrapped for the log; the
            // reason text carries only its simple class name.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            RadCompanion.LOGGER.warn("[RAD ComboSpell] Failed to cast Ars Nouveau combo spell: {}", cause.getMessage(), cause);
            return new CastResult(false, 0, "Cast error: " + cause.getClass().getSimpleName());
        }
    }

    /**
     * Looks a glyph up by id through whichever registry accessor init found, preferring the direct
     * lookup. On the map path a null map or an absent key yields null, which castTouchSpell treats
     * as a skippable glyph.
     */
    @SuppressWarnings("unchecked")
    private static Object lookupGlyph(ResourceLocation rl) throws Exception {
        if (getSpellPartMethod != null) {
            return getSpellPartMethod.invoke(null, rl);
        } else if (getSpellPartMapMethod != null) {
            java.util.Map<ResourceLocation, Object> map = (java.util.Map<ResourceLocation, Object>) getSpellPartMapMethod.invoke(null);
            return map != null ? map.get(rl) : null;
        }
        return null;
    }

    /**
     * Builds a Spell from the ordered part list. On the add() path parts are added one by one in
     * list order, so both paths keep the order castTouchSpell built.
     */
    private static Object buildSpell(List<Object> parts) throws Exception {
        if (spellListConstructor != null) {
            return spellListConstructor.newInstance(parts);
        } else {
            Object spell = spellNoArgConstructor.newInstance();
            for (Object part : parts) {
                spellAddMethod.invoke(spell, part);
            }
            return spell;
        }
    }

    /**
     * Uses the first available path in this order: fromEntity, the four-argument constructor, the
     * five-argument one, then the three-argument one. The PlayerCaster constructor is looked up on
     * each call on the wrapped paths; if it is missing the exception reaches castTouchSpell, which
     * reports a cast error.
     */
    private static Object createSpellContext(Level level, Object spell, net.minecraft.server.level.ServerPlayer player, ItemStack weapon) throws Exception {
        if (spellContextFromEntity3 != null) {
            return spellContextFromEntity3.invoke(null, spell, player, weapon);
        } else if (spellContextCtor4 != null) {
            Object wrappedCaster = playerCasterClass.getConstructor(Player.class).newInstance(player);
            return spellContextCtor4.newInstance(level, spell, player, wrappedCaster);
        } else if (spellContextCtor5 != null) {
            Object wrappedCaster = playerCasterClass.getConstructor(Player.class).newInstance(player);
            return spellContextCtor5.newInstance(level, spell, player, wrappedCaster, weapon);
        } else {
            return spellContextCtor3.newInstance(level, spell, player);
        }
    }
}
