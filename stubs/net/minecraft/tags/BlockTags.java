// Stand-in for Minecraft's BlockTags: the block tags the mod checks. No stand-in block carries one.
package net.minecraft.tags;

import net.minecraft.world.level.block.Block;

/**
 * Each key is named by its own field name, not by a resource location as in Minecraft.
 */
public final class BlockTags {
    private BlockTags() {}

    public static final TagKey<Block> f_144274_ = new TagKey<>("f_144274_");
    public static final TagKey<Block> f_13029_ = new TagKey<>("f_13029_");
    public static final TagKey<Block> f_13106_ = new TagKey<>("f_13106_");
    public static final TagKey<Block> f_13035_ = new TagKey<>("f_13035_");
    public static final TagKey<Block> f_13061_ = new TagKey<>("f_13061_");
    public static final TagKey<Block> f_13062_ = new TagKey<>("f_13062_");
    public static final TagKey<Block> f_13047_ = new TagKey<>("f_13047_");
    public static final TagKey<Block> f_144279_ = new TagKey<>("f_144279_");
    public static final TagKey<Block> f_198156_ = new TagKey<>("f_198156_");
    public static final TagKey<Block> f_278398_ = new TagKey<>("f_278398_");
    public static final TagKey<Block> f_13041_ = new TagKey<>("f_13041_");
    public static final TagKey<Block> f_13104_ = new TagKey<>("f_13104_");
    public static final TagKey<Block> f_13073_ = new TagKey<>("f_13073_");
}
