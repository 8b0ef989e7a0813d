// Stand-in for the Recruits mod's saved factions, claims and diplomacy: one file, <world>/data/recruits.snbt.
package com.talhanation.recruits.world;

import com.talhanation.recruits.ClaimEvents;
import com.talhanation.recruits.FactionEvents;
import com.talhanation.recruits.RecruitEvents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * {Factions:[{Id, Name, Leader, Members:[names]}], Claims:[{Owner, X, Z}], Relations:[{A, B, Status}],
 * Groups:[{Owner, Name, Id}]}:
 * loaded into the managers of FactionEvents and ClaimEvents, and written back from them.
 */
public class RecruitsSaveData extends SavedData {
    public static RecruitsSaveData get(ServerLevel level) {
        return level.m_8895_().m_164861_(tag -> load(tag, level), RecruitsSaveData::new, "recruits");
    }

    private static RecruitsSaveData load(CompoundTag tag, ServerLevel level) {
        FactionEvents.recruitsFactionManager.load(tag.m_128437_("Factions", 10), level.m_7654_().m_129896_());
        ClaimEvents.recruitsClaimManager.load(tag.m_128437_("Claims", 10), FactionEvents.recruitsFactionManager);
        FactionEvents.recruitsDiplomacyManager.load(tag.m_128437_("Relations", 10));
        RecruitEvents.recruitsGroupsManager.load(tag.m_128437_("Groups", 10));
        return new RecruitsSaveData();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128365_("Factions", FactionEvents.recruitsFactionManager.save());
        tag.m_128365_("Claims", ClaimEvents.recruitsClaimManager.save());
        tag.m_128365_("Relations", FactionEvents.recruitsDiplomacyManager.save());
        tag.m_128365_("Groups", RecruitEvents.recruitsGroupsManager.save());
        return tag;
    }
}
