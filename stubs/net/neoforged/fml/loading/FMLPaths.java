// Stand-in for NeoForge, which cannot be had here: the game's folders.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path;

    public Path get() { return path; }

    /** Set by the launcher from the game folder. */
    public static void loadAbsolutePaths(Path gameDir) { GAMEDIR.path = gameDir.toAbsolutePath().normalize(); }
}
