/*
 * Saves and restores the production-site register kept in the static map
 * VillageProductionManager.SITES; the instance itself holds no sites. Saving walks that map and
 * writes one compound per site. Loading first resets the register, then rebuilds each stored site
 * and files it by its anchor. get either loads the file or creates a new instance, and the create
 * path also resets, so the static map never keeps sites from a world loaded earlier.
 */
package com.example.villagerecruits.data;

import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists {@link VillageProductionManager#SITES}, a mine's seam with it.
 * {@link #load} refills the register.
 *
 * <p>File {@code <world>/data/village_production.snbt}:
 * <pre>
 * {Sites: [{Faction: "village_1", Center: {X: 1000, Y: 64, Z: 1000}, Anchor: {X: 1020, Y: 64, Z: 1000},
 *           Subtype: "mine", Rotation: -1, Key: "vr_production:mine_entrance",   // Rotation, Key optional
 *           Seams: [{Id: "minecraft:coal", Rate: 1.5d}]}]}                      // optional: rolled when absent
 * </pre>
 */
public class VillageProductionSaveData extends SavedData {

    public static final String DATA_NAME = "village_production";

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag sites = new ListTag();
        for (VillageProductionManager.Site s : VillageProductionManager.SITES.values()) {
            CompoundTag t = new CompoundTag();
            if (s.factionId != null) t.m_128359_("Faction", s.factionId);
            if (s.center != null) t.m_128365_("Center", NbtUtils.m_129224_(s.center));
            // Anchor is always written because load skips any entry without it.
            t.m_128365_("Anchor", NbtUtils.m_129224_(s.anchor));
            t.m_128359_("Subtype", s.subtype.metaSubtype());
            // Rotation is written even when it is -1; load also falls back to -1 when the key is
            // absent.
            t.m_128405_("Rotation", s.rotation);
            if (s.structureKey != null) t.m_128359_("Key", s.structureKey);
            // With seamIds null no Seams key is written, so load leaves the seam lists null.
            if (s.seamIds != null) {
                ListTag seams = new ListTag();
                // Ids and rates are paired up to the shorter list: 3 ids and 2 rates store 2
                // seams.
                for (int i = 0; i < s.seamIds.size() && i < s.seamRates.size(); i++) {
                    CompoundTag v = new CompoundTag();
                    v.m_128359_("Id", s.seamIds.get(i));
                    v.m_128347_("Rate", s.seamRates.get(i));
                    seams.add(v);
                }
                t.m_128365_("Seams", seams);
            }
            // Guard posts are packed one long per position and omitted when there are none.
            if (!s.guardPosts.isEmpty()) t.m_128388_("GuardPosts", s.guardPosts.stream().mapToLong(BlockPos::m_121878_).toArray());
            sites.add(t);
        }
        tag.m_128365_("Sites", sites);
        return tag;
    }

    public static VillageProductionSaveData load(CompoundTag tag) {
        // Clearing first makes the file replace the register instead of merging into it.
        VillageProductionManager.reset();
        // 10 is the NBT compound tag type, so entries of any other type are not returned.
        ListTag sites = tag.m_128437_("Sites", 10);
        for (int i = 0; i < sites.size(); i++) {
            CompoundTag t = sites.m_128728_(i);
            ProductionSubtype subtype = ProductionSubtype.parse(t.m_128461_("Subtype"));
            // An unparsable subtype or a missing anchor drops that site silently.
            if (subtype == null || !t.m_128441_("Anchor")) continue;
            VillageProductionManager.Site s = new VillageProductionManager.Site(
                    t.m_128441_("Faction") ? t.m_128461_("Faction") : null,
                    t.m_128441_("Center") ? NbtUtils.m_129239_(t.m_128469_("Center")) : null, NbtUtils.m_129239_(t.m_128469_("Anchor")), subtype,
                    t.m_128441_("Rotation") ? t.m_128451_("Rotation") : -1,
                    t.m_128441_("Key") ? t.m_128461_("Key") : subtype.structureKey);
            if (t.m_128441_("Seams")) {
                s.seamIds = new ArrayList<>();
                s.seamRates = new ArrayList<>();
                ListTag seams = t.m_128437_("Seams", 10);
                for (int j = 0; j < seams.size(); j++) {
                    s.seamIds.add(seams.m_128728_(j).m_128461_("Id"));
                    s.seamRates.add(seams.m_128728_(j).m_128459_("Rate"));
                }
            }
            for (long p : t.m_128467_("GuardPosts")) s.guardPosts.add(BlockPos.m_122022_(p));
            // A later entry with the same anchor overwrites the earlier one.
            VillageProductionManager.SITES.put(s.anchor, s);
        }
        return new VillageProductionSaveData();
    }

    /** The level's instance; a freshly created one starts from an empty register. */
    public static VillageProductionSaveData get(ServerLevel level) {
        return level.m_8895_().m_164861_(VillageProductionSaveData::load, () -> {
            VillageProductionManager.reset();
            return new VillageProductionSaveData();
        }, DATA_NAME);
    }
}
