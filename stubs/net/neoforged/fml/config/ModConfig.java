// Stand-in for NeoForge, which cannot be had here: a mod's config file, loaded from the config folder.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final ModConfigSpec spec;
    private final String fileName;
    private CommentedFileConfig file;

    public ModConfig(ModConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public ModConfigSpec getSpec() { return spec; }
    public String getFileName() { return fileName; }

    /** Reads the file from {@code configDir} (created with the defaults when missing) and hands it to the spec. */
    public void load(Path configDir) {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file = CommentedFileConfig.builder(configDir.resolve(fileName)).sync().preserveInsertionOrder().build();
        reload();
    }

    /** Reads the file again. */
    public void reload() {
        file.load();
        spec.acceptConfig(file);
    }
}
