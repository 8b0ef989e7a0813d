// Stand-in for the Workers mod's BuildArea: a build site with its structure and the materials it needs.
package com.talhanation.workers.entities.workarea;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.List;

/** A structure to build; its bill is one item per block of the structure's "blocks" list ({state:{Name:id}}). */
public class BuildArea {
    private CompoundTag structure = new CompoundTag();

    public CompoundTag getStructureNBT() { return structure; }
    public void setStructureNBT(CompoundTag tag) { structure = tag; }

    /** The items the structure needs, counted per block id. */
    public List<ItemStack> getRequiredMaterials() {
        List<ItemStack> out = new ArrayList<>();
        ListTag blocks = structure.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(blocks.m_128728_(i).m_128469_("state").m_128461_("Name")));
            if (item == null) continue;
            ItemStack have = out.stream().filter(s -> s.m_41720_() == item).findFirst().orElse(null);
            if (have != null) have.m_41764_(have.m_41613_() + 1); else out.add(new ItemStack(item, 1));
        }
        return out;
    }
}
