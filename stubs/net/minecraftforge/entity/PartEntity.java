// Stand-in for Forge's PartEntity: named only by a type check.
package net.minecraftforge.entity;

import net.minecraft.world.entity.Marker;

public abstract class PartEntity extends Marker {
    private PartEntity() { super(null, null); }
}
