// Stand-in for Minecraft's StructureTags: the village tag.
package net.minecraft.tags;

import net.minecraft.world.level.levelgen.structure.Structure;

public final class StructureTags {
    private StructureTags() {}

    public static final TagKey<Structure> f_215889_ = new TagKey<>("village");
}
