// Stand-in for the Recruits mod's RecruitsFaction: one faction (team), its name, leader, members and banner.
package com.talhanation.recruits.world;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A Recruits faction; its members are players, by name, in the scoreboard team of its id. */
public class RecruitsFaction {
    private final String stringID;
    private final CompoundTag banner;
    private java.util.UUID teamLeader;
    private String displayName;
    private String leaderName = "";
    private final List<String> memberNames = new ArrayList<>();

    public RecruitsFaction(String stringID, CompoundTag banner) {
        this.stringID = stringID;
        this.banner = banner;
    }

    public String getStringID() { return stringID; }

    /** The unit colour: an index into the faction screen's colours, kept in the banner tag's "UnitColor". */
    public int getUnitColor() { return banner.m_128451_("UnitColor"); }

    public java.util.UUID getTeamLeaderUUID() { return teamLeader; }

    /** The faction's shown name; its id when none was given. */
    public String getTeamDisplayName() { return displayName != null ? displayName : stringID; }

    /** The faction banner as a saved item stack ({id, Count, tag}); may be empty. */
    public CompoundTag getBanner() { return banner; }

    /** The members' player names, the leader first. */
    public List<String> memberNames() { return memberNames; }

    /** The members, the leader first, with the UUIDs an offline server gives their names. */
    public List<RecruitsPlayerInfo> getMembers() {
        List<RecruitsPlayerInfo> out = new ArrayList<>();
        for (String name : memberNames) out.add(new RecruitsPlayerInfo(UUIDUtil.m_235879_(name), name));
        return out;
    }

    /** A new faction named {@code name}, led by the player {@code leader}. */
    public static RecruitsFaction create(String stringID, String name, String leader) {
        RecruitsFaction f = new RecruitsFaction(stringID, new CompoundTag());
        f.displayName = name;
        f.leaderName = leader;
        f.teamLeader = UUIDUtil.m_235879_(leader);
        f.memberNames.add(leader);
        return f;
    }

    /** Reads {Id, Name, Leader (a player name), Members: [names], Banner}. */
    static RecruitsFaction load(CompoundTag tag) {
        RecruitsFaction f = new RecruitsFaction(tag.m_128461_("Id"), tag.m_128469_("Banner"));
        if (tag.m_128441_("Name")) f.displayName = tag.m_128461_("Name");
        String leader = tag.m_128461_("Leader");
        if (!leader.isEmpty()) {
            f.teamLeader = UUIDUtil.m_235879_(leader);
            f.memberNames.add(leader);
        }
        ListTag members = tag.m_128437_("Members", 8);
        for (int i = 0; i < members.size(); i++) {
            String name = members.m_128778_(i);
            if (!f.memberNames.contains(name)) f.memberNames.add(name);
        }
        f.leaderName = leader;
        return f;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", stringID);
        if (displayName != null) tag.m_128359_("Name", displayName);
        tag.m_128359_("Leader", leaderName);
        ListTag members = new ListTag();
        for (String m : memberNames) members.add(StringTag.m_129297_(m));
        tag.m_128365_("Members", members);
        if (!banner.m_128456_()) tag.m_128365_("Banner", banner);
        return tag;
    }
}
