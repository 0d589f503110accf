// Stand-in for Forge's FMLPaths: the config folder is run/config, or the gamedir
// property's config/.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() { return Paths.get(System.getProperty("gamedir", "run"), "config"); }
}
