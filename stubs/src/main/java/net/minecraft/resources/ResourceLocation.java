// Stand-in for Minecraft 1.20.1's net.minecraft.resources.ResourceLocation: a namespace:path id.
package net.minecraft.resources;

/** A namespaced id such as {@code minecraft:stone}; the namespace defaults to minecraft. */
public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // Throws IllegalArgumentException where vanilla throws its own ResourceLocationException.
        if (!valid(namespace, "[a-z0-9_.-]*") || !valid(path, "[a-z0-9_./-]*"))
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in id: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public ResourceLocation(String id) {
        this(split(id)[0], split(id)[1]);
    }

    private static boolean valid(String s, String re) { return s != null && s.matches(re); }

    private static String[] split(String id) {
        int i = id.indexOf(':');
        return i < 0 ? new String[] { "minecraft", id } : new String[] { i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1) };
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) { return new ResourceLocation(namespace, path); }

    public static ResourceLocation parse(String id) { return new ResourceLocation(id); }

    /** tryParse: null when the text is no valid id. */
    public static ResourceLocation m_135820_(String id) {
        try { return id == null ? null : new ResourceLocation(id); } catch (IllegalArgumentException e) { return null; }
    }

    /** tryBuild: null when the parts make no valid id. */
    public static ResourceLocation m_214293_(String namespace, String path) {
        try { return new ResourceLocation(namespace, path); } catch (IllegalArgumentException e) { return null; }
    }

    public String m_135827_() { return namespace; }
    public String m_135815_() { return path; }
    public String getPath() { return path; }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object o) { return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * Orders by the whole namespace:path text, so namespace first; vanilla compares paths first
     * and namespaces only on a tie.
     */
    @Override public int compareTo(ResourceLocation o) { return toString().compareTo(o.toString()); }
}
