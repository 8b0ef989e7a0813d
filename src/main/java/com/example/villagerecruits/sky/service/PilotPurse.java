package com.example.villagerecruits.sky.service;

import com.example.villagerecruits.config.VRConfig;
import com.example.villagerecruits.convoy.Convoy;
import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.faction.VillageFactionManager;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The pilot is paid per handled delivery out of the faction's point bank ({@code economyPoints}). He
 * carries his wages as a physical purse of emeralds in his inventory, so payday is something the player
 * can see on the pilot. The convoy keeps a ledger of the purse for while the pilot is not loaded.
 */
public final class PilotPurse {
    private PilotPurse() {}

    /** Emeralds currently on the pilot. */
    public static int carried(AbstractRecruitEntity pilot) {
        if (pilot == null) return 0;
        Container inv = pilot.getInventory();
        if (inv == null) return 0;
        int n = 0;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack s = inv.m_8020_(i);
            if (s.m_150930_(Items.f_42616_)) n += s.m_41613_();
        }
        return n;
    }

    /**
     * On first sight of a pilot (loaded or spawned), fill his purse from the convoy ledger, so a pilot
     * despawned mid-flight resumes carrying his wages. After that the pilot's own inventory is
     * authoritative and the ledger follows it.
     */
    public static void sync(Convoy convoy, AbstractRecruitEntity pilot) {
        if (convoy == null || pilot == null) return;
        // This is a one-time top-up to the ledger amount. Extra emeralds already on the pilot are
        // kept, never removed.
        if (!convoy.purseLoaded) {
            int owed = convoy.pilotPurse - carried(pilot);
            if (owed > 0) give(pilot, owed);
            convoy.purseLoaded = true;
        } else {
            // Once loaded, the inventory is authoritative, so emeralds taken from the pilot lower
            // the ledger.
            convoy.pilotPurse = carried(pilot);
        }
    }

    /** Unload the visible purse into the convoy ledger before the pilot goes out of sight. */
    public static void stow(Convoy convoy, AbstractRecruitEntity pilot) {
        if (convoy == null) return;
        // The inventory is read only while loaded. Before that, the pilot may not yet carry the
        // ledger amount.
        if (pilot != null && convoy.purseLoaded) convoy.pilotPurse = carried(pilot);
        convoy.purseLoaded = false;
    }

    /**
     * Pay one delivery's wage. Up to {@link VRConfig#SKY_PILOT_PURSE_CAP} it rides on the pilot as
     * emeralds and anything beyond the cap banks to the faction. AI village factions mint the wage
     * instead of paying it. An unknown faction or an unaffordable wage means nothing is debited and no
     * emerald is issued. Returns the amount added to the purse.
     */
    public static int payForDelivery(ServerLevel level, Convoy convoy, AbstractRecruitEntity pilot, String factionId) {
        if (level == null || convoy == null) return 0;
        int wage = VRConfig.COMMON.SKY_PILOT_PAY_PER_DELIVERY.get();
        if (wage <= 0) return 0;
        VillageFaction f = VillageFactionManager.getFaction(factionId);
        if (f == null) return 0;
        boolean mints = VillageFactionManager.isAiVillageFaction(factionId);
        // Cheat-mode factions skip the debit too, but unlike minting factions they still receive
        // the overflow below.
        if (!mints && !f.cheatMode) {
            // There is no partial payment. A short bank pays nothing.
            if (f.economyPoints < wage) return 0;
            f.economyPoints -= wage;
        }

        // The ledger is refreshed first so the cap check counts emeralds moved since the last
        // sync.
        if (pilot != null && convoy.purseLoaded) convoy.pilotPurse = carried(pilot);
        int cap = VRConfig.COMMON.SKY_PILOT_PURSE_CAP.get();
        // For example, a cap of 64 with 60 carried and a wage of 10 puts 4 on the pilot and sends
        // 6 to the bank.
        int onPerson = Math.min(wage, Math.max(0, cap - convoy.pilotPurse));
        int toFaction = wage - onPerson;
        // The ledger grows even when the pilot is unloaded, and sync hands those emeralds over
        // later.
        convoy.pilotPurse += onPerson;
        if (onPerson > 0 && pilot != null && convoy.purseLoaded) give(pilot, onPerson);
        // Minting factions never paid, so nothing goes back to their bank.
        if (toFaction > 0 && !mints) f.economyPoints += toFaction;
        return onPerson;
    }

    private static void give(AbstractRecruitEntity pilot, int n) {
        Container inv = pilot.getInventory();
        if (inv == null || n <= 0) return;
        int left = n;
        // Partial stacks are filled before empty slots are used.
        for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
            ItemStack s = inv.m_8020_(i);
            if (!s.m_150930_(Items.f_42616_) || s.m_41613_() >= 64) continue;
            int add = Math.min(64 - s.m_41613_(), left);
            s.m_41769_(add);
            left -= add;
        }
        for (int i = 0; i < inv.m_6643_() && left > 0; i++) {
            if (!inv.m_8020_(i).m_41619_()) continue;
            int add = Math.min(64, left);
            inv.m_6836_(i, new ItemStack(Items.f_42616_, add));
            left -= add;
        }
    }
}
