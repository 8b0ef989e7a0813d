// Stand-in for Immersive Aircraft's inventory vehicle: an aircraft whose slots are its boiler, upgrades, dye, banner and storage.
package immersive_aircraft.entity;

import immersive_aircraft.entity.inventory.VehicleInventoryDescription;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An aircraft with an inventory. It flies where it is put: no physics. */
public class VehicleEntity extends Entity implements Container {
    private static final VehicleInventoryDescription SLOTS = new VehicleInventoryDescription()
            .add("boiler", 1).add("upgrade", 4).add("dye", 1).add("banner", 1).add("storage", 18);

    private final SimpleContainer inventory = new SimpleContainer(SLOTS.size());

    public VehicleEntity(EntityType<?> type, Level level) { super(type, level); }

    public VehicleInventoryDescription getInventoryDescription() { return SLOTS; }

    @Override public int m_6643_() { return inventory.m_6643_(); }
    @Override public ItemStack m_8020_(int slot) { return inventory.m_8020_(slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { inventory.m_6836_(slot, stack); }
    @Override public void m_6596_() {}
}
