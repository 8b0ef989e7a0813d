// Stand-in for Forge's DistExecutor: runs code only on the given physical side.
package net.minecraftforge.fml;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import java.util.function.Supplier;

/** Side-only execution; the stand-in game is a client, see {@link FMLEnvironment#dist}. */
public final class DistExecutor {
    private DistExecutor() {}

    /** Runs what {@code toRun} supplies when this is the {@code dist} side. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == FMLEnvironment.dist) toRun.get().run();
    }
}
