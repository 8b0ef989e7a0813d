// Stand-in for the Workers mod's BuildArea: a worksite holding a structure's NBT, laid by the builder working it.
package com.talhanation.workers.entities.workarea;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A build worksite at its origin corner. Block (x, y, z) of its structure goes to
 * origin.relative(facing, z).relative(facing clockwise, width - 1 - x).above(y). The area stays
 * until its builder has laid every block; then it removes itself.
 */
public class BuildArea extends Entity {
    private CompoundTag structure;
    private Direction facing = Direction.SOUTH;
    private int next;

    public BuildArea(EntityType<? extends BuildArea> type, Level level) { super(type, level); }

    public CompoundTag getStructureNBT() { return structure; }

    public void setStructureNBT(CompoundTag tag) { structure = tag; next = 0; }

    public void setFacing(Direction facing) { this.facing = facing; }

    /** getRequiredMaterials: one item per block of the structure, counted per block id. */
    public java.util.List<net.minecraft.world.item.ItemStack> getRequiredMaterials() {
        java.util.List<net.minecraft.world.item.ItemStack> out = new java.util.ArrayList<>();
        ListTag blocks = structure == null ? new ListTag() : structure.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            var item = net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(new net.minecraft.resources.ResourceLocation(blocks.m_128728_(i).m_128469_("state").m_128461_("Name")));
            if (item == null) continue;
            var have = out.stream().filter(st -> st.m_41720_() == item).findFirst().orElse(null);
            if (have != null) have.m_41764_(have.m_41613_() + 1); else out.add(new net.minecraft.world.item.ItemStack(item, 1));
        }
        return out;
    }

    /** Whether every block of the structure stands in the world. */
    public boolean isDone() {
        ListTag blocks = structure == null ? new ListTag() : structure.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) if (!placed(blocks.m_128728_(i))) return false;
        return true;
    }

    /** Lays up to {@code n} missing blocks; true (and the area is removed) once nothing is left to lay. */
    public boolean placeNext(int n) {
        ListTag blocks = structure == null ? new ListTag() : structure.m_128437_("blocks", 10);
        for (; next < blocks.size() && n > 0; next++) {
            CompoundTag b = blocks.m_128728_(next);
            if (placed(b)) continue;
            m_9236_().m_7731_(worldPos(b), state(b), 3);
            n--;
        }
        if (next < blocks.size()) return false;
        m_146870_();
        return true;
    }

    private boolean placed(CompoundTag b) { return m_9236_().m_8055_(worldPos(b)) == state(b); }

    private BlockState state(CompoundTag b) {
        return NbtUtils.m_247651_(((ServerLevel) m_9236_()).m_246945_(Registries.f_256747_), b.m_128469_("state"));
    }

    private BlockPos worldPos(CompoundTag b) {
        int w = structure.m_128451_("width");
        return m_20183_().m_5484_(facing, b.m_128451_("z")).m_5484_(facing.m_122427_(), w - 1 - b.m_128451_("x")).m_6630_(b.m_128451_("y"));
    }
}
