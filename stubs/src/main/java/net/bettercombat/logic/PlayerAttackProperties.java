// Stand-in for Better Combat's net.bettercombat.logic.PlayerAttackProperties, written for RAD Companion from
// its reflective lookup (getComboCount() on the player). The stand-in Player implements it.
package net.bettercombat.logic;

public interface PlayerAttackProperties {
    /** Hits of the current combo the player has made with Better Combat weapons. */
    int getComboCount();

    /** Stand-in helper: Better Combat sets the count as the player attacks. */
    void setComboCount(int count);
}
