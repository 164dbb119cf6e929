/*
 * Reads the '&' formatting codes that entry titles and bodies carry. strip removes them (and
 * section-sign codes) for plain text, also on the server; parse turns them into styled text, a
 * colour code resetting the styles before it as legacy codes do, and &r resetting everything.
 */
package com.belrozo.radcompanion.module.mailbox.data;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** {@code &}-code handling for mailbox and codex text. */
public final class MailboxTextFormatter {
    private static final String CODES = "0123456789abcdefklmnor";
    private static final ChatFormatting[] FORMATS = {
            ChatFormatting.BLACK, ChatFormatting.DARK_BLUE, ChatFormatting.DARK_GREEN, ChatFormatting.DARK_AQUA,
            ChatFormatting.DARK_RED, ChatFormatting.DARK_PURPLE, ChatFormatting.GOLD, ChatFormatting.GRAY,
            ChatFormatting.DARK_GRAY, ChatFormatting.BLUE, ChatFormatting.GREEN, ChatFormatting.AQUA,
            ChatFormatting.RED, ChatFormatting.LIGHT_PURPLE, ChatFormatting.YELLOW, ChatFormatting.WHITE,
            ChatFormatting.OBFUSCATED, ChatFormatting.BOLD, ChatFormatting.STRIKETHROUGH, ChatFormatting.UNDERLINE,
            ChatFormatting.ITALIC, ChatFormatting.RESET};
    private static final Pattern CODE = Pattern.compile("[&\u00a7][0-9a-fk-orA-FK-OR]");

    private MailboxTextFormatter() {}

    /** The text without {@code &x} or {@code §x} codes; null gives "". */
    public static String strip(String text) {
        return text == null ? "" : CODE.matcher(text).replaceAll("");
    }

    /** The text with its {@code &x} codes turned into colours and styles. */
    public static Component parse(String text) {
        String s = text == null ? "" : text;
        MutableComponent out = Component.m_237113_("");
        List<ChatFormatting> active = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int code = c == '&' && i + 1 < s.length() ? CODES.indexOf(Character.toLowerCase(s.charAt(i + 1))) : -1;
            if (code < 0) {
                run.append(c);
                continue;
            }
            append(out, run, active);
            ChatFormatting f = FORMATS[code];
            // A colour or reset clears the styles before it; a style adds to them.
            if (code < 16 || f == ChatFormatting.RESET) active.clear();
            if (f != ChatFormatting.RESET) active.add(f);
            i++;
        }
        append(out, run, active);
        return out;
    }

    private static void append(MutableComponent out, StringBuilder run, List<ChatFormatting> active) {
        if (run.length() == 0) return;
        out.m_7220_(Component.m_237113_(run.toString()).m_130944_(active.toArray(new ChatFormatting[0])));
        run.setLength(0);
    }
}
