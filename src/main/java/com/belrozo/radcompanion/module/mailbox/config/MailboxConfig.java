/*
 * Declares the mailbox settings as one ForgeConfigSpec, assembled once in the static initializer.
 * Values are grouped into notifications, general, security and triggers sections. Each section is
 * opened with push and closed with pop, so every key lands under its section name, such as
 * notifications.enableToast. The public static handles expose each value, and SPEC is the finished
 * spec built last from everything defined before it. The class holds no instance state and cannot
 * be constructed.
 */
package com.belrozo.radcompanion.module.mailbox.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Config for the mailbox system.
 */
public final class MailboxConfig {

    /**
     * Assigned last in the static block, after every value has been defined on the same builder.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ENABLE_TOAST;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CHAT_NOTIFICATION;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SIDEBAR_BADGE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_COURIER_BEE;
    public static final ForgeConfigSpec.IntValue COURIER_BEE_DURATION_TICKS;
    public static final ForgeConfigSpec.ConfigValue<String> TOAST_SOUND;
    public static final ForgeConfigSpec.ConfigValue<String> TRIGGER_ITEM;

    public static final ForgeConfigSpec.IntValue MAX_INBOX_SIZE;
    public static final ForgeConfigSpec.IntValue LOGIN_DELIVERY_DELAY_TICKS;
    public static final ForgeConfigSpec.IntValue STRUCTURE_CHECK_INTERVAL_TICKS;
    public static final ForgeConfigSpec.BooleanValue DROP_OVERFLOW_REWARDS;

    // Security
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> COMMAND_REWARD_ALLOWLIST;
    public static final ForgeConfigSpec.IntValue COMMAND_REWARD_PERMISSION_LEVEL;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Every push must be matched by a pop before the next section starts; an unbalanced pair
        // would nest the following keys inside this section.
        b.push("notifications");
        ENABLE_TOAST = b
                .comment("Show an ornate book-style toast popup when new mail arrives or a codex entry unlocks.")
                .define("enableToast", true);
        ENABLE_CHAT_NOTIFICATION = b
                .comment("Post a clickable chat notification ('New mail has arrived in your Mailbox!') on delivery.")
                .define("enableChatNotification", true);
        ENABLE_SIDEBAR_BADGE = b
                .comment("Display a red [!] badge on the FTB Library Mailbox sidebar icon when unread mail or codex entries exist.")
                .define("enableSidebarBadge", true);
        ENABLE_COURIER_BEE = b
                .comment("Spawn an animated Post-Courier Bee that swoops in, delivers new mail with particles, and ascends away.")
                .define("enableCourierBee", true);
        // Accepted range is 40 to 240 ticks; at 20 ticks per second that is 2 to 12 seconds.
        COURIER_BEE_DURATION_TICKS = b
                .comment("Total animation duration (in ticks) of the Post-Courier Bee before it vanishes. Default 95 (~4.75s).")
                .defineInRange("courierBeeDurationTicks", 95, 40, 240);
        TOAST_SOUND = b
                .comment("Sound event ID played when mail is delivered or a codex entry unlocks. Empty to mute.")
                .define("toastSound", "minecraft:item.book.page_turn");
        b.pop();

        b.push("general");
        TRIGGER_ITEM = b
                .comment("Optional item ID that opens Mailbox & Lore Codex on right-click (empty = disabled).")
                .define("triggerItem", "");
        // Values outside 10 to 500 fail the range check, so the cap is never below 10 letters.
        MAX_INBOX_SIZE = b
                .comment("Safety cap on stored non-deleted mail letters per player.")
                .defineInRange("maxInboxSize", 100, 10, 500);
        DROP_OVERFLOW_REWARDS = b
                .comment("If true, item rewards drop at the player's feet when inventory is full. If false, claiming is blocked with a warning.")
                .define("dropOverflowRewards", true);
        b.pop();

        b.push("security");
        // The list may be empty, and the element validator accepts only String entries; the
        // default holds ten roots.
        COMMAND_REWARD_ALLOWLIST = b
                .comment(
                        "Only these command roots (first word, no slash) may be used by 'command' rewards.",
                        "Entries from datapacks and from the in-game editor are both checked. Add roots here deliberately.")
                .defineListAllowEmpty("commandRewardAllowlist",
                        List.of("give", "xp", "experience", "effect", "title", "tellraw", "playsound", "particle",
                                "advancement", "gamestage"),
                        o -> o instanceof String);
        // The range 0 to 4 spans every vanilla permission level, and the default is 2.
        COMMAND_REWARD_PERMISSION_LEVEL = b
                .comment("Permission level command rewards run with. 2 = normal operator commands (default). Never needs to be 4.")
                .defineInRange("commandRewardPermissionLevel", 2, 0, 4);
        b.pop();

        b.push("triggers");
        // The range 0 to 600 ticks means up to 30 seconds at 20 ticks per second; the default of
        // 60 is 3 seconds.
        LOGIN_DELIVERY_DELAY_TICKS = b
                .comment("Delay (in ticks) after player login before firing login_once entries.")
                .defineInRange("loginDeliveryDelayTicks", 60, 0, 600);
        // The minimum of 20 ticks means structure checks run at most once per second at the normal
        // tick rate.
        STRUCTURE_CHECK_INTERVAL_TICKS = b
                .comment("Throttle interval (in ticks) for structure triggers. Only runs if structure triggers are loaded.")
                .defineInRange("structureCheckIntervalTicks", 60, 20, 600);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Private constructor: the class is only a holder for static config handles.
     */
    private MailboxConfig() {
    }
}
