// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.StringTag: a text NBT value.
package net.minecraft.nbt;

/** An immutable string tag (type id 8); SNBT is the text quoted the vanilla way. */
public final class StringTag implements Tag {
    private final String data;

    private StringTag(String data) {
        this.data = data;
    }

    /** valueOf. */
    public static StringTag m_129297_(String data) {
        return new StringTag(data);
    }

    @Override
    public byte m_7060_() {
        return 8;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    @Override
    public String m_7916_() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag t && t.data.equals(data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return quote(data);
    }

    /**
     * Vanilla's quoteAndEscape: double quotes unless the text holds a double quote before any
     * single quote, in which case single quotes; backslashes and the chosen quote are escaped.
     */
    static String quote(String s) {
        StringBuilder sb = new StringBuilder(" ");
        char q = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                sb.append('\\');
            } else if (c == '"' || c == '\'') {
                if (q == 0) {
                    q = c == '"' ? '\'' : '"';
                }
                if (q == c) {
                    sb.append('\\');
                }
            }
            sb.append(c);
        }
        if (q == 0) {
            q = '"';
        }
        sb.setCharAt(0, q);
        return sb.append(q).toString();
    }
}
