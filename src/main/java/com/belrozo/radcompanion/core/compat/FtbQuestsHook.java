/*
 * Bridges FTB Quests into TriggerBus without linking to it at compile time. registerIfPresent
 * finds a static completion event field, builds a Proxy that implements the event's listener
 * interface, and registers it once. When the proxy is called, onCompleted takes the quest from the
 * event and derives a code (codeOf) and lowercased tags (tagsOf). It then gathers the online
 * players to notify (onlinePlayers, collect) and fires "quest" for each of them. isCompleted is a
 * separate query that walks ServerQuestFile to a team's data, and parseHex turns a user-supplied
 * id into the long that this query needs.
 */
package com.belrozo.radcompanion.core.compat;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.trigger.TriggerBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

/**
 * FTB Quests quest completion -> {@link TriggerBus} "quest". Reflection-only: there is no
 * compile-time dependency, and the completion event is looked up by name
 * (dev.ftb.mods.ftbquests.events.ObjectCompletedEvent, field QUEST or GENERIC). Every path is a
 * no-op when FTB Quests is absent.
 *
 * Every quest completion fires the trigger with the quest's hex code and its tags.
 */
public final class FtbQuestsHook {

    /**
     * Set on the first call that finds FTB Quests loaded, before any lookup, so a failed or
     * partial hook is never retried in the same run.
     */
    private static boolean registered;

    private FtbQuestsHook() {}

    public static boolean present() {
        return ModList.get().isLoaded("ftbquests");
    }

    /**
     * Idempotent; hooks the quest-completion event.
     */
    public static void registerIfPresent() {
        if (registered || !present()) {
            return;
        }
        registered = true;
        try {
            final Class<?> evCls = Reflect.cls("dev.ftb.mods.ftbquests.events.ObjectCompletedEvent");
            // Prefer the QUEST event, else the GENERIC one.
            Field eventField = Reflect.field(evCls, "QUEST");
            if (eventField == null) {
                eventField = Reflect.field(evCls, "GENERIC");
            }
            final Object archEvent = Reflect.get(eventField, null);
            // The null check is needed because listenerInterface reads the field's generic type; a
            // missing field leaves listenerIface null and ends in the warning below.
            final Class<?> listenerIface = eventField == null ? null : listenerInterface(eventField);
            // A non-interface result is rejected because Proxy can only implement interfaces.
            if (archEvent == null || listenerIface == null || !listenerIface.isInterface()) {
                RadCompanion.LOGGER.warn("[RAD] FTB Quests completion event not found; quest triggers are off.");
                return;
            }
            // Architectury Event<T>.register(T) adds a listener.
            Method register = null;
            // Takes the first public one-argument method named register on the event's runtime
            // class; its parameter type is not checked here.
            for (final Method m : archEvent.getClass().getMethods()) {
                if ("register".equals(m.getName()) && m.getParameterCount() == 1) {
                    register = m;
                    break;
                }
            }
            if (register == null) {
                RadCompanion.LOGGER.warn("[RAD] Architectury Event.register not found; quest triggers are off.");
                return;
            }
            // Implement the listener interface at runtime through a proxy.
            final Object listener = Proxy.newProxyInstance(listenerIface.getClassLoader(),
                    new Class<?>[] { listenerIface },
                    (p, m, a) -> {
                        // Proxy also routes Object's toString, hashCode and equals through this
                        // handler, and answering them here keeps them from being treated as
                        // completions. An equals call would otherwise pass its argument to
                        // onCompleted and then look for pass() on boolean.
                        switch (m.getName()) {
                            case "toString" -> {
                                return "RadFtbQuestsHook";
                            }
                            case "hashCode" -> {
                                return System.identityHashCode(p);
                            }
                            case "equals" -> {
                                // Identity comparison with the proxy itself, matching the
                                // identityHashCode used for hashCode.
                                return a != null && a.length == 1 && p == a[0];
                            }
                            default -> {
                                if (a != null && a.length >= 1) {
                                    // Any other method is taken as the callback and its first
                                    // argument as the event; onCompleted catches its own errors,
                                    // so the return value below is still produced.
                                    onCompleted(a[0]);
                                }
                                // Non-void listeners return the result type's static pass().
                                final Class<?> ret = m.getReturnType();
                                if (ret == void.class || ret == Void.class) {
                                    return null;
                                }
                                // pass() is looked up on the declared return type and invoked
                                // statically with no arguments, and its result becomes the
                                // listener's return value.
                                final Method pass = Reflect.method(ret, "pass");
                                return Reflect.invoke(pass, null);
                            }
                        }
                    });
            // Registration is the last step, so a listener is added only after the event, the
            // interface and the register method have all been resolved.
            Reflect.invoke(register, archEvent, listener);
            RadCompanion.LOGGER.info("[RAD] Hooked FTB Quests ObjectCompletedEvent.{}", eventField.getName());
        } catch (final Throwable t) {
            // Catching Throwable keeps linkage and reflection errors from a mismatched FTB Quests
            // from reaching the caller; the hook just stays off.
            RadCompanion.LOGGER.warn("[RAD] FTB Quests hook failed: {}", String.valueOf(t));
        }
    }

    /**
     * Reflectively checks whether the player's team data marks the quest with the given hex id as
     * completed. Returns false when FTB Quests is absent, the id is invalid, or any lookup fails.
     */
    public static boolean isCompleted(final ServerPlayer player, final String hexId) {
        // The id is parsed first, so malformed input returns false before any FTB Quests class is
        // touched.
        final Long id = parseHex(hexId);
        if (id == null || player == null || !present()) {
            return false;
        }
        try {
            final Class<?> sqfCls = Reflect.cls("dev.ftb.mods.ftbquests.quest.ServerQuestFile");
            Object sqf = Reflect.get(Reflect.field(sqfCls, "INSTANCE"), null);
            if (sqf == null) {
                return false;
            }
            // Team data is tried first with the player as an Entity, then with the player's
            // m_20148_() value passed to a UUID parameter.
            Object teamData = Reflect.invoke(
                    Reflect.method(sqf.getClass(), "getOrCreateTeamData", Entity.class), sqf, player);
            if (teamData == null) {
                teamData = Reflect.invoke(
                        Reflect.method(sqf.getClass(), "getNullableTeamData", java.util.UUID.class),
                        sqf, player.m_20148_());
            }
            if (teamData == null) {
                return false;
            }
            // Prefer getQuest; fall back to getBase.
            Object quest = Reflect.invoke(Reflect.method(sqf.getClass(), "getQuest", long.class), sqf, id);
            // A null from getQuest, including an unresolved method, falls back to getBase with the
            // same id.
            if (quest == null) {
                quest = Reflect.invoke(Reflect.method(sqf.getClass(), "getBase", long.class), sqf, id);
            }
            if (quest == null) {
                return false;
            }
            // i.e. <teamData>.isCompleted(<quest>).
            for (final Method m : teamData.getClass().getMethods()) {
                if ("isCompleted".equals(m.getName()) && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(quest)) {
                    return Boolean.TRUE.equals(Reflect.invoke(m, teamData, quest));
                }
            }
            return false;
        } catch (final Throwable t) {
            RadCompanion.LOGGER.debug("[RAD] FTB Quests isCompleted({}) failed: {}", hexId, t.toString());
            return false;
        }
    }

    /** Parse an 8- to 16-digit hex quest id to a long, or null. */
    @Nullable
    public static Long parseHex(@Nullable String hex) {
        if (hex == null) {
            return null;
        }
        // Length is checked after trimming, then the digits are read as unsigned, so every
        // 16-digit value fits. For example, "0000ABCD" gives 43981, "FFFFFFFFFFFFFFFF" gives -1L,
        // "ABCDEF1" (7 digits) gives null, and non-hex text gives null through the caught
        // NumberFormatException.
        String s = hex.trim();
        if (s.length() < 8 || s.length() > 16) {
            return null;
        }
        try {
            return Long.parseUnsignedLong(s, 16);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- completion handling (reflective) --------------------------------------------------

    private static void onCompleted(Object event) {
        if (event == null) {
            return;
        }
        try {
            // getObject is tried before getQuest; whatever object is found is passed on as is,
            // without checking that it is a quest.
            Object quest = Reflect.invoke(Reflect.method(event.getClass(), "getObject"), event);
            if (quest == null) {
                quest = Reflect.invoke(Reflect.method(event.getClass(), "getQuest"), event);
            }
            if (quest == null) {
                return;
            }
            final String code = codeOf(quest);
            final Set<String> tags = tagsOf(quest);
            // An event with neither a code nor tags fires nothing; one with tags but no code fires
            // with an empty code string.
            if (code == null && tags.isEmpty()) {
                return;
            }
            for (ServerPlayer sp : onlinePlayers(event)) {
                // The count argument is always 0, and the quest object itself is passed along with
                // its tag set.
                TriggerBus.fire(sp, "quest", code == null ? "" : code, 0, quest, tags);
            }
        } catch (final Throwable t) {
            RadCompanion.LOGGER.warn("[RAD] FTB Quests completion handling failed: {}", String.valueOf(t));
        }
    }

    /** Upper-case quest code from getCodeString(), else the non-zero long id as 16-hex. */
    @Nullable
    private static String codeOf(Object quest) {
        final Object code = Reflect.invoke(Reflect.method(quest.getClass(), "getCodeString"), quest);
        // A blank code string falls through to the id field.
        if (code != null && !code.toString().isBlank()) {
            return code.toString().trim().toUpperCase(Locale.ROOT);
        }
        final Object raw = Reflect.get(Reflect.field(quest.getClass(), "id"), quest);
        // Only a boxed non-zero Long counts. It is printed as 16 upper-case hex digits in two's
        // complement, so 255 gives "00000000000000FF" and -1 gives "FFFFFFFFFFFFFFFF", the form
        // parseHex reads back.
        if (raw instanceof Long l && l != 0L) {
            return String.format(Locale.ROOT, "%016X", l);
        }
        return null;
    }

    /** Non-blank quest tags from getTags(), trimmed and lowercased. */
    private static Set<String> tagsOf(Object quest) {
        // The HashSet drops duplicates after normalizing, so "Boss" and " boss " become one
        // "boss"; a missing or non-collection getTags result yields an empty set.
        final Set<String> out = new HashSet<>();
        final Object raw = Reflect.invoke(Reflect.method(quest.getClass(), "getTags"), quest);
        if (raw instanceof Collection<?> col) {
            for (Object t : col) {
                if (t != null && !t.toString().isBlank()) {
                    out.add(t.toString().trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        return out;
    }

    /**
     * Online players to notify: getOnlineMembers(), else getNotifiedPlayers(), else the online
     * members of the event's getData().
     */
    private static Collection<ServerPlayer> onlinePlayers(Object event) {
        // A set, so a player listed twice is notified once. Each fallback runs only when the
        // earlier sources produced no ServerPlayer, not merely when they returned null.
        final Set<ServerPlayer> out = new HashSet<>();
        collect(Reflect.invoke(Reflect.method(event.getClass(), "getOnlineMembers"), event), out);
        if (out.isEmpty()) {
            collect(Reflect.invoke(Reflect.method(event.getClass(), "getNotifiedPlayers"), event), out);
        }
        if (out.isEmpty()) {
            final Object data = Reflect.invoke(Reflect.method(event.getClass(), "getData"), event);
            if (data != null) {
                collect(Reflect.invoke(Reflect.method(data.getClass(), "getOnlineMembers"), data), out);
            }
        }
        return out;
    }

    /**
     * Accepts either a collection or a single ServerPlayer; other elements and values, null
     * included, are ignored.
     */
    private static void collect(Object raw, Set<ServerPlayer> out) {
        if (raw instanceof Collection<?> col) {
            for (Object o : col) {
                if (o instanceof ServerPlayer sp) {
                    out.add(sp);
                }
            }
        } else if (raw instanceof ServerPlayer sp) {
            out.add(sp);
        }
    }

    /**
     * The listener interface an Architectury Event register() expects: (1) derived from the first
     * type argument of the event field's generic type, else (2) the EventActor or Actor class.
     */
    @Nullable
    private static Class<?> listenerInterface(Field eventField) {
        // A field typed Event<Foo<Bar>> yields Foo, and Event<Foo> also yields Foo. A wildcard or
        // type-variable argument, or a non-generic field type, drops to the fallback classes.
        final java.lang.reflect.Type generic = eventField.getGenericType();
        if (generic instanceof java.lang.reflect.ParameterizedType pt
                && pt.getActualTypeArguments().length > 0) {
            final java.lang.reflect.Type inner = pt.getActualTypeArguments()[0];
            // Parameterized type argument: use its raw type.
            if (inner instanceof java.lang.reflect.ParameterizedType ip
                    && ip.getRawType() instanceof Class<?> raw) {
                return raw;
            }
            // Plain class type argument.
            if (inner instanceof Class<?> c) {
                return c;
            }
        }
        final Class<?> ea = Reflect.cls("dev.architectury.event.EventActor");
        // EventActor is preferred over Actor; if neither loads the result is null, which
        // registerIfPresent reports as event not found.
        return ea != null ? ea : Reflect.cls("dev.architectury.event.Actor");
    }
}
