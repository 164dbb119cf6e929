/*
 * Sends a dialogue to the client: an entity id, a speaker component, pages of text components, and
 * options that each pair an id with a label. encode trims pages to MAX_PAGES and options to
 * MAX_OPTIONS. decode accepts counts only up to the same limits through BoundedBuf.readCount, and
 * handle hands the record to DialogueClient.open on the client.
 */
package com.belrozo.radcompanion.module.sanctum.network;

import com.belrozo.radcompanion.core.network.BoundedBuf;
import com.belrozo.radcompanion.core.network.RadPacket;
import com.belrozo.radcompanion.module.sanctum.client.DialogueClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: open the caretaker dialogue with its pages and options.
 */
public record OpenDialogueS2CPacket(
        int entityId,
        Component speaker,
        List<Component> pages,
        List<Option> options) implements RadPacket {

    /**
     * These caps are shared by encode and decode, so the count encode writes never exceeds what
     * readCount accepts.
     */
    public static final int MAX_PAGES = 16;
    public static final int MAX_OPTIONS = 6;

    public record Option(String id, Component label) {}

    public static OpenDialogueS2CPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        Component speaker = buf.m_130238_();
        int pageCount = BoundedBuf.readCount(buf, MAX_PAGES, "dialogue pages");
        List<Component> pages = new ArrayList<>(pageCount);
        for (int i = 0; i < pageCount; i++) {
            pages.add(buf.m_130238_());
        }
        int optionCount = BoundedBuf.readCount(buf, MAX_OPTIONS, "dialogue options");
        List<Option> options = new ArrayList<>(optionCount);
        for (int i = 0; i < optionCount; i++) {
            // Each option is read id first, then label, mirroring encode, with the same 32 cap on
            // the id.
            options.add(new Option(buf.m_130136_(32), buf.m_130238_()));
        }
        return new OpenDialogueS2CPacket(entityId, speaker, pages, options);
    }

    @Override
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130083_(speaker);
        // Pages beyond the cap are dropped without notice: 20 pages send a count of 16 and only
        // the first 16 components.
        int pageCount = Math.min(pages.size(), MAX_PAGES);
        buf.m_130130_(pageCount);
        for (int i = 0; i < pageCount; i++) {
            buf.m_130083_(pages.get(i));
        }
        // Options get the same trimming. Each id goes through BoundedBuf.writeUtf with a 32 cap,
        // matching decode.
        int optionCount = Math.min(options.size(), MAX_OPTIONS);
        buf.m_130130_(optionCount);
        for (int i = 0; i < optionCount; i++) {
            BoundedBuf.writeUtf(buf, options.get(i).id(), 32);
            buf.m_130083_(options.get(i).label());
        }
    }

    @Override
    public void handle(NetworkEvent.Context ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DialogueClient.open(this));
    }
}
