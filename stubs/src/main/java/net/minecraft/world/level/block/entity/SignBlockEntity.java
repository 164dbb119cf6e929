// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.SignBlockEntity, written for RAD Companion from its calls.
package net.minecraft.world.level.block.entity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    public SignText m_277142_() {
        return frontText;
    }

    /** Stand-in accessor. */
    public SignText backText() {
        return backText;
    }

    /** Replaces one side's text with the updater's result. */
    public boolean m_277073_(UnaryOperator<SignText> updater, boolean front) {
        if (front) {
            frontText = updater.apply(frontText);
        } else {
            backText = updater.apply(backText);
        }
        // Always true, and the entity is never marked changed; Minecraft's returns false when the
        // text is unchanged and marks the entity updated otherwise.
        return true;
    }

    /** Reads front_text/back_text messages; each line is a text component in JSON or plain text. */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128425_("front_text", 10)) frontText = read(tag.m_128469_("front_text"));
        if (tag.m_128425_("back_text", 10)) backText = read(tag.m_128469_("back_text"));
    }

    private static SignText read(CompoundTag side) {
        SignText text = new SignText();
        ListTag messages = side.m_128437_("messages", 8);
        for (int i = 0; i < Math.min(4, messages.size()); i++) {
            // Keeps only plain text; Minecraft loads full styled components, plus color, glow and
            // filtered lines.
            text = text.m_276913_(i, Component.m_237113_(plain(messages.m_128778_(i))));
        }
        return text;
    }

    private static String plain(String raw) {
        try {
            JsonElement json = JsonParser.parseString(raw);
            return flatten(json);
        } catch (RuntimeException e) {
            return raw;
        }
    }

    private static String flatten(JsonElement json) {
        if (json == null || json.isJsonNull()) return "";
        if (json.isJsonPrimitive()) return json.getAsString();
        StringBuilder sb = new StringBuilder();
        if (json.isJsonArray()) {
            for (JsonElement e : json.getAsJsonArray()) sb.append(flatten(e));
            return sb.toString();
        }
        JsonObject o = json.getAsJsonObject();
        if (o.has("text")) sb.append(o.get("text").getAsString());
        else if (o.has("translate")) sb.append(o.get("translate").getAsString());
        if (o.has("extra")) sb.append(flatten(o.get("extra")));
        return sb.toString();
    }
}
