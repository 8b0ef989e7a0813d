// Stand-in for Minecraft 1.20.1's Villager: an ageable mob with an eight-slot inventory.
package net.minecraft.world.entity.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/** A villager: its age (negative while a baby, positive while it may not breed) and its inventory. */
public class Villager extends Mob {
    private final SimpleContainer inventory = new SimpleContainer(8);
    private int age;

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    /** getInventory */
    public SimpleContainer m_35311_() { return inventory; }

    /** getAge / setAge */
    public int m_146764_() { return age; }
    public void m_146762_(int age) { this.age = age; }

    /** isBaby */
    public boolean m_6162_() { return age < 0; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        age = tag.m_128451_("Age");
    }
}
