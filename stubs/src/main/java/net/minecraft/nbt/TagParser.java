// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.TagParser: reads SNBT text back into tags.
package net.minecraft.nbt;

import java.util.regex.Pattern;

/**
 * Parses SNBT as vanilla does: compounds, lists, {@code [B;..]}/{@code [I;..]}/{@code [L;..]}
 * arrays, quoted or plain strings, numbers with suffixes b/s/L/f/d (plain integers are ints,
 * plain decimals doubles) and true/false as bytes. Bad input throws IllegalArgumentException
 * naming the position.
 */
public final class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX =
            Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE =
            Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT =
            Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    /** parseTag: the compound written in the text, which must hold nothing else. */
    public static CompoundTag m_129359_(String snbt) {
        TagParser p = new TagParser(snbt);
        CompoundTag tag = p.readStruct();
        p.skipWhitespace();
        if (p.pos < snbt.length()) {
            throw p.error("Unexpected trailing data");
        }
        return tag;
    }

    private CompoundTag readStruct() {
        expect('{');
        skipWhitespace();
        CompoundTag tag = new CompoundTag();
        while (pos < s.length() && s.charAt(pos) != '}') {
            String key = readKey();
            expect(':');
            tag.m_128365_(key, readValue());
            if (!elementSeparator()) {
                break;
            }
            if (pos >= s.length()) {
                throw error("Expected key");
            }
        }
        expect('}');
        return tag;
    }

    private String readKey() {
        skipWhitespace();
        // A quoted empty key, as in {"":1}, is taken here; the game's compound reader throws
        // Expected key for any empty key, quoted or not.
        if (pos < s.length() && isQuote(s.charAt(pos))) {
            return readQuoted();
        }
        String key = readUnquoted();
        if (key.isEmpty()) {
            throw error("Expected key");
        }
        return key;
    }

    private Tag readValue() {
        skipWhitespace();
        if (pos >= s.length()) {
            throw error("Expected value");
        }
        char c = s.charAt(pos);
        if (c == '{') {
            return readStruct();
        }
        if (c == '[') {
            boolean array = pos + 2 < s.length() && !isQuote(s.charAt(pos + 1)) && s.charAt(pos + 2) == ';';
            return array ? readArray() : readList();
        }
        return readTyped();
    }

    private ListTag readList() {
        expect('[');
        skipWhitespace();
        if (pos >= s.length()) {
            throw error("Expected value");
        }
        ListTag list = new ListTag();
        while (s.charAt(pos) != ']') {
            int start = pos;
            Tag t = readValue();
            if (!list.isEmpty() && list.type != t.m_7060_()) {
                pos = start;
                // The game's message names both types by their pretty names, such as TAG_Int,
                // where this stub prints the numeric type ids; the same holds for the array
                // message below.
                throw error("Can't insert tag of type " + t.m_7060_() + " into list of type " + list.type);
            }
            list.add(t);
            if (!elementSeparator()) {
                break;
            }
            if (pos >= s.length()) {
                throw error("Expected value");
            }
        }
        expect(']');
        return list;
    }

    private Tag readArray() {
        expect('[');
        char kind = s.charAt(pos);
        pos += 2;
        skipWhitespace();
        if (pos >= s.length()) {
            throw error("Expected value");
        }
        int type = switch (kind) {
            case 'B' -> 1;
            case 'I' -> 3;
            case 'L' -> 4;
            default -> {
                // Stepping back two does not undo whitespace skipped after the ';', so with such
                // whitespace the error position lands later than in the game, which goes back to
                // the array letter.
                pos -= 2;
                throw error("Invalid array type '" + kind + "'");
            }
        };
        ListTag items = new ListTag();
        while (s.charAt(pos) != ']') {
            int start = pos;
            Tag t = readValue();
            if (t.m_7060_() != type) {
                pos = start;
                throw error("Can't insert tag of type " + t.m_7060_() + " into " + kind + " array");
            }
            items.add(t);
            if (!elementSeparator()) {
                break;
            }
            if (pos >= s.length()) {
                throw error("Expected value");
            }
        }
        expect(']');
        int n = items.size();
        if (type == 1) {
            byte[] a = new byte[n];
            for (int i = 0; i < n; i++) {
                a[i] = ((NumericTag) items.get(i)).m_7063_();
            }
            return new ByteArrayTag(a);
        }
        if (type == 3) {
            int[] a = new int[n];
            for (int i = 0; i < n; i++) {
                a[i] = ((NumericTag) items.get(i)).m_7047_();
            }
            return new IntArrayTag(a);
        }
        long[] a = new long[n];
        for (int i = 0; i < n; i++) {
            a[i] = ((NumericTag) items.get(i)).m_7046_();
        }
        return new LongArrayTag(a);
    }

    private Tag readTyped() {
        skipWhitespace();
        if (pos < s.length() && isQuote(s.charAt(pos))) {
            return StringTag.m_129297_(readQuoted());
        }
        String text = readUnquoted();
        if (text.isEmpty()) {
            throw error("Expected value");
        }
        return type(text);
    }

    /** A plain word as vanilla types it: a number by its form and suffix, a boolean, else a string. */
    private static Tag type(String w) {
        try {
            String body = w.substring(0, w.length() - 1);
            if (FLOAT.matcher(w).matches()) {
                return FloatTag.m_128566_(Float.parseFloat(body));
            }
            if (BYTE.matcher(w).matches()) {
                return ByteTag.m_128266_(Byte.parseByte(body));
            }
            if (LONG.matcher(w).matches()) {
                return LongTag.m_128882_(Long.parseLong(body));
            }
            if (SHORT.matcher(w).matches()) {
                return ShortTag.m_129258_(Short.parseShort(body));
            }
            if (INT.matcher(w).matches()) {
                return IntTag.m_128679_(Integer.parseInt(w));
            }
            if (DOUBLE.matcher(w).matches()) {
                return DoubleTag.m_128500_(Double.parseDouble(body));
            }
            if (DOUBLE_NO_SUFFIX.matcher(w).matches()) {
                return DoubleTag.m_128500_(Double.parseDouble(w));
            }
            if ("true".equalsIgnoreCase(w)) {
                return ByteTag.m_128273_(true);
            }
            if ("false".equalsIgnoreCase(w)) {
                return ByteTag.m_128273_(false);
            }
        } catch (NumberFormatException e) {
            // out of range for its type: vanilla keeps it as a string
        }
        return StringTag.m_129297_(w);
    }

    private String readQuoted() {
        char q = s.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        boolean escaped = false;
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (escaped) {
                if (c != q && c != '\\') {
                    pos--;
                    throw error("Invalid escape sequence '\\" + c + "' in quoted string");
                }
                sb.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == q) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < s.length() && isPlain(s.charAt(pos))) {
            pos++;
        }
        return s.substring(start, pos);
    }

    private boolean elementSeparator() {
        skipWhitespace();
        if (pos < s.length() && s.charAt(pos) == ',') {
            pos++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) {
        skipWhitespace();
        if (pos >= s.length() || s.charAt(pos) != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private void skipWhitespace() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
    }

    private static boolean isQuote(char c) {
        return c == '"' || c == '\'';
    }

    private static boolean isPlain(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    /**
     * The game's parser throws Brigadier's checked CommandSyntaxException with this same position
     * text; this stub throws an unchecked IllegalArgumentException instead.
     */
    private IllegalArgumentException error(String message) {
        int at = Math.min(pos, s.length());
        String context = s.substring(Math.max(0, at - 10), at);
        return new IllegalArgumentException(
                message + " at position " + at + ": " + (at > 10 ? "..." : "") + context + "<--[HERE]");
    }
}
