// Stand-in for Blood Magic's wayoftime.bloodmagic.core.data.SoulNetwork, written for RAD Companion from its
// reflective lookups (getCurrentEssence(), syphon(SoulTicket)).
package wayoftime.bloodmagic.core.data;

/** The LP a player holds; a syphon takes the ticket's amount (down to 0). */
public class SoulNetwork {
    private int essence;

    public int getCurrentEssence() {
        return essence;
    }

    public void syphon(SoulTicket ticket) {
        essence = Math.max(0, essence - ticket.amount());
    }

    /** Stand-in helper: the network now holds this much LP (the start's lp line, as an altar fills it). */
    public void setCurrentEssence(int essence) {
        this.essence = essence;
    }
}
