// Stand-in for Forge's DistExecutor: runs work on the client, which this one JVM always is.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;

public final class DistExecutor {
    private DistExecutor() {}

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        // Always acts as the client; Forge checks the side the game really runs on.
        if (dist == Dist.CLIENT) toRun.get().run();
    }
}
