// Stand-in for Minecraft's Structure: named only as a tag's type.
package net.minecraft.world.level.levelgen.structure;

public final class Structure {
    private Structure() {}
}
