// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.mana.IManaCap, written for RAD Companion from its
// reflective lookups (getCurrentMana(), removeMana(double)).
package com.hollingsworth.arsnouveau.api.mana;

public interface IManaCap {
    double getCurrentMana();

    void removeMana(double amount);

    /** Stand-in helper: the mana the entity now has (the start's mana line). */
    void setMana(double amount);
}
