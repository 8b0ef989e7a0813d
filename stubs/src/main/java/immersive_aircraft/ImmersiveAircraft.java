// Stand-in for the Immersive Aircraft mod's main class: registers its airframes, the tiny TNT and the upgrade items the mod fits.
package immersive_aircraft;

import immersive_aircraft.entity.DyeableVehicleEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

/** Immersive Aircraft, as far as this stand-in goes. */
@Mod("immersive_aircraft")
public class ImmersiveAircraft {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "immersive_aircraft");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "immersive_aircraft");

    static {
        // Every airframe id here gets the same DyeableVehicleEntity, unlike Immersive Aircraft,
        // which gives each aircraft its own entity class.
        for (String id : new String[] {"airship", "cargo_airship", "warship", "biplane", "gyrodyne", "quadrocopter", "bamboo_hopper"}) {
            ENTITY_TYPES.register(id, () -> new EntityType<Entity>(DyeableVehicleEntity::new));
        }
        ENTITY_TYPES.register("tiny_tnt", () -> new EntityType<Entity>(immersive_aircraft.entity.TinyTNTEntity::new));
        for (String id : new String[] {"bomb_bay", "rotary_cannon", "improved_landing_gear"}) {
            ITEMS.register(id, () -> new Item(new Item.Properties()));
        }
    }

    public ImmersiveAircraft() {
        ENTITY_TYPES.register(FMLJavaModLoadingContext.get().getModEventBus());
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
