/*
 * An operator command, /vrfixroadlevel, sets both road height tolerances in the economy config to
 * 1 and saves the file. needsFix() is public, so other code can ask whether either value is still
 * above 1. run() answers with a message and returns 1 when it changed something, 0 when nothing
 * was needed.
 */
package com.example.villagerecruits.commands;

import com.example.villagerecruits.config.VRConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;

/**
 * /vrfixroadlevel (operators): sets the road height tolerances, maxCutDepth and maxFillHeight, to 1
 * and writes them to economy.toml, so new roads follow the ground.
 */
public final class VrFixRoadLevelCommand {

    private VrFixRoadLevelCommand() {}

    /** Whether a tolerance is still above 1. */
    public static boolean needsFix() {
        // 0 is within the allowed range and counts as fixed, because only values above 1 trigger a
        // change.
        return VRConfig.COMMON.ROAD_MAX_CUT_DEPTH.get() > 1 || VRConfig.COMMON.ROAD_MAX_FILL_HEIGHT.get() > 1;
    }

    public static void register(RegisterCommandsEvent event) {
        // Requires permission level 2, so only operators see or run it.
        event.getDispatcher().register(Commands.m_82127_("vrfixroadlevel")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> run(ctx.getSource())));
    }

    private static int run(CommandSourceStack src) {
        // Returns 0 and changes nothing when both are already 1 or lower.
        if (!needsFix()) {
            src.m_288197_(() -> Component.m_237113_("Roads already follow the ground (maxCutDepth and maxFillHeight are 1)."), false);
            return 0;
        }
        VRConfig.COMMON.ROAD_MAX_CUT_DEPTH.set(1);
        VRConfig.COMMON.ROAD_MAX_FILL_HEIGHT.set(1);
        // save() writes the whole economy.toml, which holds both keys, so this one call persists
        // both values. The true flag on the reply also reports the change to other operators.
        VRConfig.COMMON.ROAD_MAX_CUT_DEPTH.save();
        src.m_288197_(() -> Component.m_237113_("maxCutDepth and maxFillHeight set to 1 in economy.toml. "
                + "New roads follow the ground; roads already laid stay as they are."), true);
        // Returns 1 as the command's success count.
        return 1;
    }
}
