// Stand-in for Minecraft's Blocks: the vanilla blocks the mod, the example and the tests name.
// Those whose names the mod does not need are registered under their field names.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraftforge.registries.ForgeRegistries;

public final class Blocks {
    private Blocks() {}

    /**
     * Water and lava get only the liquid flag here. In the game, both are liquid blocks with a
     * level property and strength 100, and lava gives light level 15. In this stub, both have no
     * property and lava's light stays 0.
     */
    public static final Block f_49990_ = register("water", Properties.m_284310_().m_278788_());
    public static final Block f_49991_ = register("lava", Properties.m_284310_().m_278788_());
    public static final Block f_49994_ = register("f_49994", Properties.m_284310_());
    public static final Block f_50016_ = register("air", Properties.m_284310_().air());
    public static final Block f_50034_ = register("grass", Properties.m_284310_().m_60910_().m_60955_());
    public static final Block f_50035_ = register("f_50035", Properties.m_284310_());
    public static final Block f_50036_ = register("f_50036", Properties.m_284310_());
    public static final Block f_50037_ = register("f_50037", Properties.m_284310_());
    public static final Block f_50062_ = register("f_50062", Properties.m_284310_());
    public static final Block f_50063_ = register("f_50063", Properties.m_284310_());
    public static final Block f_50064_ = register("f_50064", Properties.m_284310_());
    public static final Block f_50080_ = register("f_50080", Properties.m_284310_());
    public static final Block f_50093_ = register("f_50093", Properties.m_284310_());
    public static final Block f_50128_ = register("f_50128", Properties.m_284310_());
    public static final Block f_50129_ = register("f_50129", Properties.m_284310_());
    public static final Block f_50135_ = register("f_50135", Properties.m_284310_());
    public static final Block f_50136_ = register("f_50136", Properties.m_284310_());
    public static final Block f_50137_ = register("f_50137", Properties.m_284310_());
    public static final Block f_50142_ = register("f_50142", Properties.m_284310_());
    public static final Block f_50180_ = register("f_50180", Properties.m_284310_());
    public static final Block f_50181_ = register("f_50181", Properties.m_284310_());
    public static final Block f_50182_ = register("f_50182", Properties.m_284310_());
    public static final Block f_50191_ = register("f_50191", Properties.m_284310_());
    public static final Block f_50196_ = register("f_50196", Properties.m_284310_());
    public static final Block f_50257_ = register("f_50257", Properties.m_284310_());
    public static final Block f_50258_ = register("f_50258", Properties.m_284310_());
    public static final Block f_50259_ = register("f_50259", Properties.m_284310_());
    public static final Block f_50272_ = register("f_50272", Properties.m_284310_());
    public static final Block f_50359_ = register("f_50359", Properties.m_284310_());
    public static final Block f_50360_ = register("f_50360", Properties.m_284310_());
    public static final Block f_50375_ = register("f_50375", Properties.m_284310_());
    public static final Block f_50394_ = register("f_50394", Properties.m_284310_());
    public static final Block f_50395_ = register("f_50395", Properties.m_284310_());
    public static final Block f_50396_ = register("f_50396", Properties.m_284310_());
    /**
     * Grass block, stone and dirt keep this stub's default strength of 1.0 and no map colour. In
     * the game, each has its own map colour, and their strengths are 0.6, 1.5 and 0.5.
     */
    public static final Block f_50440_ = register("grass_block", Properties.m_284310_());
    public static final Block f_50446_ = register("f_50446", Properties.m_284310_());
    public static final Block f_50447_ = register("f_50447", Properties.m_284310_());
    public static final Block f_50448_ = register("f_50448", Properties.m_284310_());
    public static final Block f_50450_ = register("f_50450", Properties.m_284310_());
    public static final Block f_50454_ = register("f_50454", Properties.m_284310_());
    public static final Block f_50471_ = register("f_50471", Properties.m_284310_());
    public static final Block f_50473_ = register("f_50473", Properties.m_284310_());
    public static final Block f_50570_ = register("f_50570", Properties.m_284310_());
    public static final Block f_50571_ = register("f_50571", Properties.m_284310_());
    public static final Block f_50575_ = register("f_50575", Properties.m_284310_());
    public static final Block f_50628_ = register("f_50628", Properties.m_284310_());
    public static final Block f_50677_ = register("f_50677", Properties.m_284310_());
    public static final Block f_50678_ = register("f_50678", Properties.m_284310_());
    public static final Block f_50730_ = register("f_50730", Properties.m_284310_());
    /**
     * Only the -1 strength is set here, while the game also gives bedrock a very large explosion
     * resistance.
     */
    public static final Block f_50752_ = register("bedrock", Properties.m_284310_().m_60978_(-1.0F));
    public static final Block f_152480_ = register("f_152480", Properties.m_284310_());
    public static final Block f_152481_ = register("f_152481", Properties.m_284310_());
    public static final Block f_152490_ = register("f_152490", Properties.m_284310_());
    public static final Block f_152491_ = register("f_152491", Properties.m_284310_());
    public static final Block f_152497_ = register("f_152497", Properties.m_284310_());
    public static final Block f_152537_ = register("f_152537", Properties.m_284310_());
    public static final Block f_152544_ = register("f_152544", Properties.m_284310_());
    public static final Block f_152588_ = register("f_152588", Properties.m_284310_());
    public static final Block f_152597_ = register("f_152597", Properties.m_284310_());
    public static final Block f_220843_ = register("f_220843", Properties.m_284310_());
    public static final Block f_50069_ = register("stone", Properties.m_284310_());
    public static final Block f_50493_ = register("dirt", Properties.m_284310_());

    private static Block register(String name, Properties properties) {
        Block b = new Block(properties);
        ForgeRegistries.BLOCKS.register(new ResourceLocation(name), b);
        return b;
    }
}
