// Stand-in for NeoForge, which cannot be had here: the physical side.
package net.neoforged.api.distmarker;

public enum Dist { CLIENT, DEDICATED_SERVER }
