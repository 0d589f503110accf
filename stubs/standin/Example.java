// The example (the game's part): boots the stand-in game with the mod, makes a flat world with a
// player, throws a foil from the player's hand, ticks until the foil is gone and prints what changed.
package standin;

import java.util.HashMap;
import java.util.Map;

import com.selvatro.erxiangbo.entity.ErXiangBoEntity;
import com.selvatro.erxiangbo.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class Example {
    private Example() {}

    public static void main(String[] args) {
        Map<BlockPos, BlockState> blocks = Game.flatWorld(48);
        Map<BlockPos, BlockState> before = new HashMap<>(blocks);
        Game game = new Game(blocks, 0.5, 65, 0.5);
        game.look(-90, 0);
        ItemStack foils = new ItemStack(ModItems.ER_XIANG_BO.get());
        game.useItem(foils);
        System.out.println("Threw a foil; foils left in hand: " + foils.m_41613_());
        int ticks = 0;
        while (ticks < 20 * 600 && game.level.allEntities().stream().anyMatch(e -> e instanceof ErXiangBoEntity)) {
            game.tick();
            ticks++;
            if (ticks % 100 == 0) {
                for (Entity e : game.level.allEntities()) {
                    if (e instanceof ErXiangBoEntity f) {
                        System.out.printf("tick %d: foil at (%.1f, %.1f, %.1f), state %d, ticks left %d, wave radius %.1f%n",
                                ticks, f.m_20185_(), f.m_20186_(), f.m_20189_(), f.getState(), f.getTicksLeft(), f.getWaveRadius());
                    }
                }
            }
        }
        long changed = before.keySet().stream().filter(p -> !before.get(p).equals(game.level.m_8055_(p))).count();
        System.out.println("The foil was gone after " + ticks + " ticks.");
        System.out.println("Blocks changed: " + changed + " of " + before.size());
        System.out.println("Sounds played: " + game.level.sounds.size() + ", particles: " + game.level.particles.size());
        System.out.println("Player alive: " + game.player.m_6084_());
    }
}
