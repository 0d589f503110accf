// Stand-in for Minecraft's EnderDragonPart: named only by a type check.
package net.minecraft.world.entity.boss;

import net.minecraft.world.entity.Marker;

public abstract class EnderDragonPart extends Marker {
    private EnderDragonPart() { super(null, null); }
}
