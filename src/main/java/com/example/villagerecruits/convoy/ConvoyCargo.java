/*
 * Converts a convoy's manifest to and from NBT lists for saving. Each line is either a count of
 * material units for a resource family or a count of equipment items under a string key. save
 * writes a Family or a Key string plus Units for each line; load reads them back, trying Family
 * first.
 */
package com.example.villagerecruits.convoy;

import com.example.villagerecruits.economy.materials.ResourceFamily;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/** A convoy's manifest: lines of material units (by family) or equipment items (by key). */
public final class ConvoyCargo {

    private ConvoyCargo() {}

    /** One line of the manifest. */
    public static final class Line {
        /**
         * Left mutable; ConvoyManager.dispatch drops lines whose units end at zero or below.
         */
        public int units;
        public final ResourceFamily family;
        public final String key;

        /**
         * The two factories each set one of family and key and leave the other null.
         */
        private Line(ResourceFamily family, String key, int units) {
            this.family = family;
            this.key = key;
            this.units = units;
        }

        public static Line material(ResourceFamily family, int units) { return new Line(family, null, units); }

        public static Line equipment(String key, int units) { return new Line(null, key, units); }

        /**
         * A line without a family counts as equipment, named by key.
         */
        public boolean isMaterial() { return family != null; }
    }

    public static ListTag save(List<Line> cargo) {
        ListTag list = new ListTag();
        for (Line l : cargo) {
            CompoundTag t = new CompoundTag();
            if (l.isMaterial()) t.m_128359_("Family", l.family.name());
            else t.m_128359_("Key", l.key);
            t.m_128405_("Units", l.units);
            list.add(t);
        }
        return list;
    }

    public static List<Line> load(ListTag list) {
        List<Line> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            // When no family parses, the tag is read as equipment if it has a non-empty key; tags
            // with neither are skipped.
            ResourceFamily f = ResourceFamily.parse(t.m_128461_("Family"));
            if (f != null) out.add(Line.material(f, t.m_128451_("Units")));
            else if (!t.m_128461_("Key").isEmpty()) out.add(Line.equipment(t.m_128461_("Key"), t.m_128451_("Units")));
        }
        return out;
    }
}
