/*
 * String constants naming entries in a player's persistent data, so every reader and writer of an
 * entry uses the same key. Changing a value leaves data already saved under the old key
 * unreachable.
 */
package com.belrozo.radcompanion.core;

/**
 * Player persistent-data keys shared by RAD Companion code.
 */
public final class PlayerDataKeys {

    /** Cloud Vault contents. */
    public static final String CLOUD_VAULT = "cloudVault";

    /** Mailbox root tag. */
    public static final String MAILBOX_ROOT = "radMailbox";

    /** Legacy raid vault key. */
    public static final String LEGACY_RAID_VAULT = "raidVault";

    /** Legacy raid tokens key. */
    public static final String LEGACY_RAID_TOKENS = "raidTokens";

    /** Whether the player is currently in a raid. */
    public static final String IN_RAID = "inRaid";

    /** The player's current raid rank. */
    public static final String RAID_RANK = "raidRank";

    /** The room event the player is currently in. */
    public static final String ACTIVE_ROOM_EVENT = "activeRoomEvent";

    /**
     * The private constructor keeps this class a holder for constants only.
     */
    private PlayerDataKeys() {}
}
