// Stand-in for Forge's ModelData: extra per-block model data; the mod only passes the empty one.
package net.minecraftforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
