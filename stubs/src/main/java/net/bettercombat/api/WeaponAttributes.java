// Stand-in for Better Combat's net.bettercombat.api.WeaponAttributes, written for RAD Companion from its
// reflective lookup (attacks(), an array with one entry per attack of the weapon's combo).
package net.bettercombat.api;

public record WeaponAttributes(Attack[] attacks) {
    /** One attack of the combo; nothing of it is read. */
    public record Attack() {
    }
}
