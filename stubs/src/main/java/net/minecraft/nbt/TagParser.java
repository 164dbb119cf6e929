// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.TagParser, written for RAD Companion from its calls.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Reads SNBT text: {key:value, ...} compounds, [a, b] lists, [B;..]/[I;..]/[L;..] arrays, quoted
 * strings ("..." or '...' with backslash escapes), numbers with their suffixes (1b, 2s, 3, 4L,
 * 1.5f, 2.5d, 2.5), true/false as bytes, and other bare words as strings.
 */
public class TagParser {
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** parseTag: a whole compound; anything after it is an error. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        // A null text gives a syntax error here, while the game's parser, reading through a
        // brigadier StringReader, would throw NullPointerException.
        if (text == null) throw new CommandSyntaxException("Expected '{' at position 0: <--[HERE]");
        TagParser p = new TagParser(text);
        CompoundTag tag = p.readCompound();
        p.skipWhitespace();
        if (p.pos < text.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String message) {
        int from = Math.max(0, pos - 10);
        String context = (from > 0 ? "..." : "") + text.substring(from, Math.min(pos, text.length()));
        return new CommandSyntaxException(message + " at position " + pos + ": " + context + "<--[HERE]");
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private boolean canRead() {
        return pos < text.length();
    }

    private char peek() {
        return text.charAt(pos);
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead() || peek() != c) throw error("Expected '" + c + "'");
        pos++;
    }

    private static boolean isBareChar(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) throw error("Expected value");
        char c = peek();
        if (c == '{') return readCompound();
        if (c == '[') return readListOrArray();
        return readScalar();
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (canRead() && peek() != '}') {
            int start = pos;
            String key = readKey();
            if (key.isEmpty()) {
                pos = start;
                throw error("Expected key");
            }
            expect(':');
            tag.m_128365_(key, readValue());
            skipWhitespace();
            if (canRead() && peek() == ',') {
                pos++;
                skipWhitespace();
                continue;
            }
            break;
        }
        expect('}');
        return tag;
    }

    private String readKey() throws CommandSyntaxException {
        skipWhitespace();
        if (!canRead()) throw error("Expected key");
        char c = peek();
        if (c == '"' || c == '\'') return readQuoted();
        int start = pos;
        while (canRead() && isBareChar(peek())) pos++;
        return text.substring(start, pos);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (canRead()) {
            char c = text.charAt(pos++);
            if (c == '\\') {
                if (!canRead()) break;
                char next = text.charAt(pos++);
                if (next != quote && next != '\\') {
                    pos--;
                    throw error("Invalid escape sequence '\\" + next + "' in quoted string");
                }
                b.append(next);
            } else if (c == quote) {
                return b.toString();
            } else {
                b.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private Tag readScalar() throws CommandSyntaxException {
        char c = peek();
        if (c == '"' || c == '\'') return new StringTag(readQuoted());
        int start = pos;
        while (canRead() && isBareChar(peek())) pos++;
        String word = text.substring(start, pos);
        if (word.isEmpty()) throw error("Expected value");
        return typed(word);
    }

    private static Tag typed(String s) {
        try {
            if (FLOAT.matcher(s).matches()) return new FloatTag(Float.parseFloat(s.substring(0, s.length() - 1)));
            if (BYTE.matcher(s).matches()) return new ByteTag(Byte.parseByte(s.substring(0, s.length() - 1)));
            if (LONG.matcher(s).matches()) return new LongTag(Long.parseLong(s.substring(0, s.length() - 1)));
            if (SHORT.matcher(s).matches()) return new ShortTag(Short.parseShort(s.substring(0, s.length() - 1)));
            if (INT.matcher(s).matches()) return new IntTag(Integer.parseInt(s));
            if (DOUBLE.matcher(s).matches()) return new DoubleTag(Double.parseDouble(s.substring(0, s.length() - 1)));
            if (DOUBLE_PLAIN.matcher(s).matches()) return new DoubleTag(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            // Out of range for its type: kept as text.
        }
        if ("true".equalsIgnoreCase(s)) return new ByteTag((byte) 1);
        if ("false".equalsIgnoreCase(s)) return new ByteTag((byte) 0);
        return new StringTag(s);
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        if (pos + 2 < text.length() && text.charAt(pos + 2) == ';' && "BIL".indexOf(text.charAt(pos + 1)) >= 0) {
            return readArray();
        }
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            int start = pos;
            Tag t = readValue();
            if (!list.isEmpty() && t.typeId() != list.elementType()) {
                pos = start;
                throw error("Can't insert a tag of type " + t.typeId() + " into a list of type " + list.elementType());
            }
            list.add(t);
            skipWhitespace();
            if (canRead() && peek() == ',') {
                pos++;
                skipWhitespace();
                continue;
            }
            break;
        }
        expect(']');
        return list;
    }

    private Tag readArray() throws CommandSyntaxException {
        pos++;
        char kind = text.charAt(pos);
        pos += 2;
        List<Tag> items = new ArrayList<>();
        skipWhitespace();
        while (canRead() && peek() != ']') {
            int start = pos;
            Tag t = readValue();
            boolean ok = kind == 'B' ? t instanceof ByteTag : kind == 'L' ? t instanceof LongTag || t instanceof IntTag
                    || t instanceof ShortTag || t instanceof ByteTag : t instanceof IntTag || t instanceof ShortTag || t instanceof ByteTag;
            if (!ok) {
                pos = start;
                throw error("Can't insert " + t + " into a " + kind + " array");
            }
            items.add(t);
            skipWhitespace();
            if (canRead() && peek() == ',') {
                pos++;
                skipWhitespace();
                continue;
            }
            break;
        }
        expect(']');
        switch (kind) {
            case 'B': {
                byte[] a = new byte[items.size()];
                for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).number().byteValue();
                return new ByteArrayTag(a);
            }
            case 'L': {
                long[] a = new long[items.size()];
                for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).number().longValue();
                return new LongArrayTag(a);
            }
            default: {
                int[] a = new int[items.size()];
                for (int i = 0; i < a.length; i++) a[i] = ((NumericTag) items.get(i)).number().intValue();
                return new IntArrayTag(a);
            }
        }
    }
}
