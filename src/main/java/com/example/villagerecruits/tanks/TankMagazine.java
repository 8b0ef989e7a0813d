package com.example.villagerecruits.tanks;

import com.example.villagerecruits.faction.VillageFaction;
import com.example.villagerecruits.structures.production.ProductionSubtype;
import com.example.villagerecruits.structures.production.VillageProductionManager;
import com.example.villagerecruits.technology.TechAccess;
import com.example.villagerecruits.technology.Technology;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

/** The chests of a village's tank factory: what it builds from and stores shells in. */
public final class TankMagazine {

    private TankMagazine() {}

    /** How far from a factory's anchor its chests may stand. */
    private static final int REACH = 8;

    /** Whether the faction may build tanks: it runs a tank factory and has Battle Tanks. */
    public static boolean mayProduce(VillageFaction faction) {
        return hasFactory(faction) && TechAccess.isActive(faction, Technology.BATTLE_TANKS);
    }

    /** Whether the faction runs a tank factory. */
    public static boolean hasFactory(VillageFaction faction) {
        if (faction == null) return false;
        for (VillageProductionManager.Site s : VillageProductionManager.SITES.values()) {
            if (faction.id.equals(s.factionId) && s.subtype == ProductionSubtype.TANK_FACTORY) return true;
        }
        return false;
    }

    /** The containers standing by the faction's tank factories. */
    public static List<Container> magazinesOf(ServerLevel level, VillageFaction faction) {
        List<Container> out = new ArrayList<>();
        if (level == null || faction == null) return out;
        for (VillageProductionManager.Site s : VillageProductionManager.SITES.values()) {
            if (!faction.id.equals(s.factionId) || s.subtype != ProductionSubtype.TANK_FACTORY) continue;
            for (BlockEntity be : level.blockEntities().values()) {
                BlockPos p = be.m_58899_();
                if (be instanceof Container c && Math.abs(p.m_123341_() - s.anchor.m_123341_()) <= REACH
                        && Math.abs(p.m_123343_() - s.anchor.m_123343_()) <= REACH) out.add(c);
            }
        }
        return out;
    }

    /** Takes up to {@code want} of an item out of the magazines; returns how many were taken. */
    public static int takeMaterial(ServerLevel level, VillageFaction faction, Item item, int want) {
        int taken = 0;
        for (Container c : magazinesOf(level, faction)) {
            for (int i = 0; i < c.m_6643_() && taken < want; i++) {
                ItemStack st = c.m_8020_(i);
                if (!st.m_150930_(item)) continue;
                int n = Math.min(want - taken, st.m_41613_());
                st.m_41774_(n);
                taken += n;
                c.m_6596_();
            }
        }
        return taken;
    }

    /** The tank shell item (Laendli Transportation's), or null when it is not installed. */
    private static Item shell() {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("laendli_transport", "tank_shell"));
        return item == Items.f_41852_ ? null : item;
    }

    /** Shells in the faction's magazines. */
    public static int count(ServerLevel level, VillageFaction faction) {
        Item shell = shell();
        return shell == null ? 0 : stocked(level, faction, shell);
    }

    /** How many of an item the faction's magazines hold. */
    public static int stocked(ServerLevel level, VillageFaction faction, Item item) {
        int n = 0;
        for (Container c : magazinesOf(level, faction)) {
            for (int i = 0; i < c.m_6643_(); i++) if (c.m_8020_(i).m_150930_(item)) n += c.m_8020_(i).m_41613_();
        }
        return n;
    }

    /** How many more shells the magazines can take: empty slots and the room left on shell stacks. */
    public static int roomFor(ServerLevel level, VillageFaction faction) {
        Item shell = shell();
        int room = 0;
        for (Container c : magazinesOf(level, faction)) {
            for (int i = 0; i < c.m_6643_(); i++) {
                ItemStack st = c.m_8020_(i);
                if (st.m_41619_()) room += 64;
                else if (shell != null && st.m_150930_(shell)) room += Math.max(0, 64 - st.m_41613_());
            }
        }
        return room;
    }
}
