// Stand-in for Blood Magic's wayoftime.bloodmagic.core.data.SoulTicket, written for RAD Companion from its
// reflective lookup (new SoulTicket(Component, int)).
package wayoftime.bloodmagic.core.data;

import net.minecraft.network.chat.Component;

/** What a syphon is for, and how much LP it takes. */
public record SoulTicket(Component description, int amount) {
}
