package com.example.villagerecruits.npcgroups;

import com.example.villagerecruits.technology.BattleMedics;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

/**
 * Elite recruits: champions marked {@code VR_Elite}, named from the elite pool, whose abilities
 * (the Battle Medics throw among them) tick here.
 */
public final class EliteRecruitManager {

    private EliteRecruitManager() {}

    public static final String TAG_ELITE = "VR_Elite";

    /** The elite name pool, in NameDex order. */
    private static final List<String> NAMES = List.of(
            "Aldric the Bold", "Brenna Ironhand", "Cassius Vane", "Dagny Stormborn",
            "Edric Blackthorn", "Freya Ashdown", "Gareth Wolfsbane", "Hilda Redmane");

    // ---------------------------------------------------------------- elites

    /** True for a recruit marked elite. */
    public static boolean isElite(AbstractRecruitEntity recruit) {
        return recruit != null && recruit.getPersistentData().m_128471_(TAG_ELITE);
    }

    /** Every elite name. */
    public static List<String> names() {
        return NAMES;
    }

    /** One tick of an elite's abilities. */
    public static void tickEliteAbilities(ServerLevel level, AbstractRecruitEntity recruit) {
        if (!isElite(recruit)) return;
        BattleMedics.tick(level, recruit);
    }
}
