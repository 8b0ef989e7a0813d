// Stand-in for Immersive Aircraft's DyeableVehicleEntity: an aircraft whose hull takes a colour.
package immersive_aircraft.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** A dyeable aircraft; -1 is the undyed hull. */
public class DyeableVehicleEntity extends VehicleEntity {
    private int dyeColor = -1;

    public DyeableVehicleEntity(EntityType<?> type, Level level) { super(type, level); }

    public int getDyeColor() { return dyeColor; }
    public void setDyeColor(int rgb) { dyeColor = rgb; }
}
