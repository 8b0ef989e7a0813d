// Stand-in for the Recruits mod's RecruitsGroupsManager: every player's groups.
package com.talhanation.recruits.world;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The players' recruit groups of the server. */
public class RecruitsGroupsManager {
    private final List<RecruitsGroup> groups = new ArrayList<>();
    private final List<String> owners = new ArrayList<>();

    /** The groups of this player. */
    public List<RecruitsGroup> getPlayerGroups(ServerPlayer player) {
        List<RecruitsGroup> out = new ArrayList<>();
        for (RecruitsGroup g : groups) if (g.getPlayerUUID().equals(player.m_20148_())) out.add(g);
        return out;
    }

    /** Reads groups {Owner: player name, Name, Id: uuid (else one made from owner and name)}. */
    void load(ListTag list) {
        groups.clear();
        owners.clear();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            String owner = t.m_128461_("Owner"), name = t.m_128461_("Name");
            UUID id = t.m_128441_("Id") ? UUID.fromString(t.m_128461_("Id"))
                    : UUID.nameUUIDFromBytes((owner + ":" + name).getBytes(StandardCharsets.UTF_8));
            groups.add(new RecruitsGroup(id, UUIDUtil.m_235879_(owner), name));
            owners.add(owner);
        }
    }

    ListTag save() {
        ListTag list = new ListTag();
        for (int i = 0; i < groups.size(); i++) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Owner", owners.get(i));
            t.m_128359_("Name", groups.get(i).getName());
            t.m_128359_("Id", groups.get(i).getUUID().toString());
            list.add(t);
        }
        return list;
    }
}
