package com.example.villagerecruits.wiki;

/** Fixed section names. Pages choose one of these. */
public final class WikiCategory
{
    private WikiCategory() {}

    /**
     * Ids are compared by exact, case-sensitive equality.
     */
    public static final String BASICS  = "basics";
    public static final String ADDON   = "addon";
    public static final String MODS    = "mods";
    public static final String CHANGES = "changes";

    /** Fixed order so the book always lists the same way. BASICS first, CHANGES last. */
    public static final String[] ORDER = { BASICS, ADDON, MODS, CHANGES };

    /** Display name of a section; anything unknown is shown as the addon section. */
    public static String label(String id)
    {
        if (BASICS.equals(id))  return "Getting Started";
        if (MODS.equals(id))    return "Mod Integrations";
        if (CHANGES.equals(id)) return "Changes & Fixes";
        // ADDON has no branch of its own and ends here, as do null and unknown ids.
        return "The Addon";
    }
}
