// Stand-in for Minecraft 1.20.1's OrePlacements: vanilla's overworld ore placed features (worldgen/placed_feature/ore_*.json).
package net.minecraft.data.worldgen.placement;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.RarityFilter;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

import java.util.ArrayList;
import java.util.List;

/** The ore placed features, registered under their vanilla ids. */
public final class OrePlacements {
    private OrePlacements() {}

    /** The placed-feature registry (a data-pack registry in the game). */
    public static final IForgeRegistry<PlacedFeature> REGISTRY = new IForgeRegistry<>();

    /** Every overworld biome's ores; emerald is placed by mountains only. */
    public static final List<PlacedFeature> COMMON = new ArrayList<>();

    static {
        common("ore_coal_upper", "coal", 17, CountPlacement.m_191628_(30));
        common("ore_coal_lower", "coal", 17, CountPlacement.m_191628_(20));
        common("ore_iron_upper", "iron", 9, CountPlacement.m_191628_(90));
        common("ore_iron_middle", "iron", 9, CountPlacement.m_191628_(10));
        common("ore_iron_small", "iron", 4, CountPlacement.m_191628_(10));
        common("ore_copper", "copper", 10, CountPlacement.m_191628_(16));
        common("ore_gold", "gold", 9, CountPlacement.m_191628_(4));
        common("ore_gold_lower", "gold", 9, CountPlacement.uniform(0, 1));
        common("ore_redstone", "redstone", 8, CountPlacement.m_191628_(4));
        common("ore_redstone_lower", "redstone", 8, CountPlacement.m_191628_(8));
        common("ore_diamond", "diamond", 4, CountPlacement.m_191628_(7));
        common("ore_diamond_large", "diamond", 12, RarityFilter.m_191900_(9));
        common("ore_lapis", "lapis", 7, CountPlacement.m_191628_(2));
        common("ore_lapis_buried", "lapis", 7, CountPlacement.m_191628_(4));
        ore("ore_emerald", "emerald", 3, CountPlacement.m_191628_(100));
    }

    private static void common(String id, String ore, int size, PlacementModifier count) { COMMON.add(ore(id, ore, size, count)); }

    /** An ore feature replacing stone with {@code <ore>_ore} and deepslate with its deepslate form. */
    private static PlacedFeature ore(String id, String ore, int size, PlacementModifier count) {
        List<OreConfiguration.TargetBlockState> targets = new ArrayList<>();
        // Each target holds only the ore state, whereas in the game it is also paired with a rule
        // test matching the stone or deepslate ore-replaceable tag.
        for (String block : new String[] {ore + "_ore", "deepslate_" + ore + "_ore"}) {
            BlockState state = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(block)).m_49966_();
            targets.add(new OreConfiguration.TargetBlockState(state));
        }
        // Only the count or rarity modifier is attached, whereas the game also adds a height
        // range, an in-square spread and a biome filter.
        PlacedFeature placed = new PlacedFeature(Holder.m_205709_(new ConfiguredFeature<>("minecraft:ore", new OreConfiguration(targets, size))),
                List.of(count));
        REGISTRY.register(new ResourceLocation(id), placed);
        return placed;
    }
}
