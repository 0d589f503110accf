/*
 * Plays the foil item and entity through Game and checks its whole life: the tooltip, the throw,
 * the drift to a hover, the countdown, the collapse wave that clears blocks and entities inside a
 * disc, the lingering flattened picture, saving and loading, and the decay of the molten blocks.
 * Tests that change ErXiangBoConfig restore the defaults through ConfigTest.applyDefaults, in one
 * case straight after detonation. WaterDropClientTest reuses the ZOMBIE type to hook its own
 * renderer the same way.
 */
package com.selvatro.erxiangbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.selvatro.erxiangbo.block.ModBlocks;
import com.selvatro.erxiangbo.block.MoltenBlock;
import com.selvatro.erxiangbo.client.SophonVisual;
import com.selvatro.erxiangbo.entity.ErXiangBoEntity;
import com.selvatro.erxiangbo.item.ModItems;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import com.mojang.blaze3d.vertex.BufferBuilder;

import org.junit.jupiter.api.Test;

import standin.Game;
import standin.ModLoader;

/** The foil (J2–J6) and the molten blocks (J20), played through the stand-in game. */
class FoilTest {
    static final EntityType<Villager> VILLAGER =
            EntityType.Builder.<Villager>m_20704_(Villager::new, MobCategory.MISC).m_20699_(0.6F, 1.95F).m_20712_("villager");
    static final EntityType<Monster> ZOMBIE =
            EntityType.Builder.<Monster>m_20704_(Monster::new, MobCategory.MONSTER).m_20699_(0.6F, 1.95F).m_20712_("zombie");

    /**
     * Returns the first foil in the server level, or null once it has removed itself; the wave
     * tests use that null as their stop condition.
     */
    private static ErXiangBoEntity foil(Game game) {
        return game.level.allEntities().stream().filter(e -> e instanceof ErXiangBoEntity)
                .map(e -> (ErXiangBoEntity) e).findFirst().orElse(null);
    }

    @Test
    void tooltipHasSevenLinesWithTheCountdown() {
        ModLoader.load();
        List<Component> tip = new ArrayList<>();
        ModItems.ER_XIANG_BO.get().m_7373_(new ItemStack(ModItems.ER_XIANG_BO.get()), null, tip, TooltipFlag.f_256752_);
        // Seven lines: the first embeds the configured countdown between spaces, the fifth is
        // blank, and the seventh must resolve through the language file instead of showing a raw
        // key.
        assertEquals(7, tip.size());
        assertTrue(tip.get(0).getString().contains(" " + ErXiangBoConfig.countdownSeconds() + " "), tip.get(0).getString());
        assertEquals("", tip.get(4).getString());
        assertFalse(tip.get(6).getString().startsWith("item."), "line 7 comes from the lang file");
    }

    @Test
    void throwSpawnsOneFoilAlongTheLookOnTheServer() {
        Game game = new Game(Game.flatWorld(8), 0.5, 65, 0.5);
        game.look(-90, 0); // along +x
        ItemStack stack = new ItemStack(ModItems.ER_XIANG_BO.get());
        game.useItem(stack);
        ErXiangBoEntity foil = foil(game);
        assertNotNull(foil);
        // Looking along +x from x 0.5, the foil starts 0.6 ahead at x 1.1 and 0.2 below eye
        // height, moving 1.35 forward and 0.30 up per tick.
        assertEquals(1.1, foil.m_20185_(), 1e-6);
        assertEquals(game.player.m_20188_() - 0.2, foil.m_20186_(), 1e-6);
        assertEquals(1.35, foil.m_20184_().f_82479_, 1e-6);
        assertEquals(0.30, foil.m_20184_().f_82480_, 1e-6);
        // The throw plays two sounds, uses up the single item and starts a 60-tick cooldown; the
        // client only swings the arm and leaves the spawning to the server.
        assertEquals(2, game.level.sounds.size());
        assertEquals(0, stack.m_41613_(), "the only foil is thrown");
        assertEquals(60, game.player.m_36335_().ticksLeft(ModItems.ER_XIANG_BO.get()));
        assertTrue(game.mc.f_91074_.f_20911_, "the arm swings on the client");
        assertTrue(game.clientLevel.allEntities().stream().noneMatch(e -> e instanceof ErXiangBoEntity), "the client spawns nothing");

        // Waits out the 60-tick cooldown so the creative throw is allowed; that throw must leave
        // the stack at 1.
        game.tick(60);
        game.player.setGameMode(GameType.CREATIVE);
        stack = new ItemStack(ModItems.ER_XIANG_BO.get());
        game.useItem(stack);
        assertEquals(1, stack.m_41613_(), "instabuild keeps the stack");
    }

    @Test
    void foilCountsDownThenCollapsesTheDisc() {
        Map<BlockPos, BlockState> world = Game.flatWorld(24);
        world.put(new BlockPos(20, 65, 0), Blocks.f_49990_.m_49966_());
        world.put(new BlockPos(14, 60, 0), Blocks.f_50375_.m_49966_());
        Game game = new Game(world, 0.5, 65, 0.5);
        game.player.setGameMode(GameType.CREATIVE);
        ServerPlayer survivor = new ServerPlayer(Game.PLAYER, game.level);
        survivor.m_7678_(6.5, 65, 6.5, 0, 0);
        game.level.m_7967_(survivor);
        ServerPlayer outside = new ServerPlayer(Game.PLAYER, game.level);
        outside.m_7678_(24.5, 65, 8.5, 0, 0); // about 12.8 from where the foil stops
        game.level.m_7967_(outside);
        Villager villager = VILLAGER.m_20615_(game.level);
        villager.m_7678_(10.5, 65, 10.5, 0, 0);
        game.level.m_7967_(villager);
        Monster zombie = ZOMBIE.m_20615_(game.level);
        zombie.m_7678_(8.5, 65, -3.5, 0, 0);
        game.level.m_7967_(zombie);

        // A radius of 11.5 around the hover point near x 14.6 covers the water at x 20, the zombie
        // about 7 away, the villager about 11.3 away and the survivor about 10.4 away, but not the
        // outside player.
        ErXiangBoConfig.apply(2.0, 1.0, 11.5, 8.0, 10, 100, 24, 16, false, false); // a disc of radius 11.5
        game.look(-90, 0);
        game.useItem(new ItemStack(ModItems.ER_XIANG_BO.get()));
        game.tick(60);
        ErXiangBoEntity foil = foil(game);
        assertEquals(ErXiangBoEntity.STATE_HOVER, foil.getState());
        assertEquals(14.6, foil.m_20185_(), 0.5, "drifts about 13 blocks and stops");
        assertTrue(villager.m_6274_().m_21952_(MemoryModuleType.f_26370_).isPresent(), "the villager walks toward the foil");
        // The HUD rounds ticks up to whole seconds, so 21 ticks left shows 2 and 20 shows 1.
        assertTrue(game.frame(0).allText().contains(String.valueOf((foil.getTicksLeft() + 19) / 20)), "the HUD shows the seconds left");
        // Stops one tick short so the loop below starts counting at the tick that takes the
        // counter to zero.
        game.tick(foil.getTicksLeft() - 1);
        assertEquals(1, foil.getTicksLeft());
        int held = 0; // counted from the tick that reaches zero
        for (; foil.getState() == ErXiangBoEntity.STATE_HOVER; held++) game.tick();
        // Reaching zero does not detonate at once: the foil keeps hovering for 20 more ticks
        // before switching to the wave.
        assertEquals(20, held, "detonates 20 ticks after zero");
        assertEquals(ErXiangBoEntity.STATE_WAVE, foil.getState());
        ConfigTest.applyDefaults(); // the detonation took its radius

        // Allows up to 4000 ticks, which is 200 seconds, for the wave and the linger to end and
        // the foil to remove itself.
        for (int i = 0; i < 20 * 200 && foil(game) != null; i++) game.tick();
        assertTrue(foil(game) == null, "the foil is gone after lingering");
        // Inside the disc the column, the water and the mob go while the block at y 60 stays; a
        // survival player inside dies from the flatten damage type, one outside keeps the block
        // under them, and the creative thrower lives.
        assertTrue(game.level.m_8055_(new BlockPos(14, 64, 0)).m_60795_(), "the column under the foil is eaten");
        assertTrue(game.level.m_8055_(new BlockPos(20, 65, 0)).m_60795_(), "the water is drained");
        assertTrue(game.level.m_8055_(new BlockPos(14, 60, 0)).m_60713_(Blocks.f_50375_), "world-frame blocks stay");
        assertTrue(zombie.m_213877_(), "the mob is removed");
        assertFalse(survivor.m_6084_());
        assertEquals("erxiangbo.flatten", survivor.lastDamageSource().type().msgId());
        assertTrue(outside.m_6084_() && game.level.m_8055_(new BlockPos(24, 64, 8)).m_60713_(Blocks.f_50440_),
                "a survival player outside the disc lives on its ground");
        assertTrue(game.player.m_6084_(), "the creative player is spared");
    }

    @Test
    void foilHighAboveDeepStoneEatsItsLayersAndEnds() {
        // A 19 by 19 column of one solid block from y -63 up to 209, with the player standing on
        // its top at 210.
        Map<BlockPos, BlockState> world = new HashMap<>();
        for (int x = -9; x <= 9; x++) {
            for (int z = -9; z <= 9; z++) {
                for (int y = -63; y < 210; y++) world.put(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
            }
        }
        Game game = new Game(world, 8.5, 210, 8.5);
        game.player.setGameMode(GameType.CREATIVE);
        // A wave speed of 200, a radius of 8 and a one-second countdown let the whole wave finish
        // inside the 2000-tick loop.
        ErXiangBoConfig.apply(200.0, 1.0, 8.0, 40.0, 1, 100, 24, 1, false, false);
        // Spawned directly two blocks above the top rather than thrown, so its start position is
        // exact.
        ErXiangBoEntity foil = new ErXiangBoEntity(game.level, 0.5, 212, 0.5);
        game.level.m_7967_(foil);
        for (int i = 0; i < 2000 && !foil.m_213877_(); i++) game.tick();
        ConfigTest.applyDefaults();
        assertTrue(foil.m_213877_(), "the wave ends with more stone below than it eats");
        // 256 layers below the foil at y 212 reach down to y -44, so the block at y -60 must still
        // be there.
        assertTrue(game.level.m_8055_(new BlockPos(0, -60, 0)).m_60713_(Blocks.f_50069_), "256 layers down and no further");
    }

    @Test
    void foilIsDrawnCountingThenAsTheFlattenedPicture() {
        Game game = new Game(Game.flatWorld(24), 0.5, 65, 0.5);
        // The hooked renderer records each zombie whose texture is requested; the test treats that
        // as the mob being drawn as a card in the flattened picture.
        List<Integer> carded = new ArrayList<>();
        game.mc.m_91290_().renderers.put(ZOMBIE, new EntityRenderer<Monster>(null) {
            @Override
            public ResourceLocation m_5478_(Monster m) {
                carded.add(m.m_19879_());
                return new ResourceLocation("minecraft", "textures/entity/zombie/zombie.png");
            }
        });
        Monster inside = ZOMBIE.m_20615_(game.level);
        inside.m_7678_(20.5, 65, 0.5, 0, 0);
        game.level.m_7967_(inside);
        Monster outside = ZOMBIE.m_20615_(game.level);
        outside.m_7678_(64.5, 65, 50.5, 0, 0); // in the box's corner, about 71 from the foil
        game.level.m_7967_(outside);
        SophonVisual.setBallShown(false); // a ball an earlier game's panel left lingering would be counted too
        game.look(-90, 0);
        game.useItem(new ItemStack(ModItems.ER_XIANG_BO.get()));
        game.tick(60);
        // BufferBuilder.vertices is a running total, so the cost of each frame is measured as a
        // difference.
        long before = BufferBuilder.vertices;
        game.frame(0.5F);
        long hovering = BufferBuilder.vertices - before;
        assertTrue(hovering > 0, "the spinning sheet and the countdown billboard");
        ErXiangBoEntity foil = foil(game);
        // Runs past the countdown plus 120 ticks so the collapse has produced its columns; that
        // frame must then emit more than four times the vertices of the hovering frame.
        game.tick(foil.getTicksLeft() + 120);
        before = BufferBuilder.vertices;
        game.frame(0.5F);
        assertTrue(BufferBuilder.vertices - before > hovering * 4, "the collapsed columns' cells are drawn");
        assertEquals(List.of(inside.m_19879_()), carded, "only the mob inside the disc gets a card");
        assertTrue(outside.m_6084_());
        // Removes the hooked renderer and turns the ball back on so later tests start from the
        // usual state.
        game.mc.m_91290_().renderers.remove(ZOMBIE);
        SophonVisual.setBallShown(true);
    }

    @Test
    void foilSaveAndLoad() {
        Game game = new Game(Game.flatWorld(4), 0.5, 65, 0.5);
        CompoundTag tag = new CompoundTag();
        new ErXiangBoEntity(game.level, 2, 66, 2).m_20240_(tag);
        // Overwrites the saved Ticks with 77 so the loaded value can be told apart from a fresh
        // foil's countdown.
        tag.m_128405_("Ticks", 77);
        ErXiangBoEntity loaded = new ErXiangBoEntity(game.level, 0, 0, 0);
        loaded.m_20258_(tag);
        game.level.m_7967_(loaded);
        assertEquals(77, loaded.getTicksLeft());
        assertEquals(2, loaded.m_20185_(), 1e-9);
        game.tick(10);
        assertEquals(67, loaded.getTicksLeft(), "a hovering foil keeps counting down");

        // The same tag with State set to the wave gives a foil that removes itself on its first
        // tick instead of resuming.
        tag.m_128405_("State", ErXiangBoEntity.STATE_WAVE);
        ErXiangBoEntity midWave = new ErXiangBoEntity(game.level, 0, 0, 0);
        midWave.m_20258_(tag);
        game.level.m_7967_(midWave);
        game.tick();
        assertTrue(midWave.m_213877_(), "a foil saved mid-wave is discarded");
    }

    @Test
    void moltenBlockDecaysThroughItsStagesKeepingRot() {
        Game game = new Game(Game.flatWorld(2), 0.5, 65, 0.5);
        BlockPos pos = new BlockPos(1, 65, 1);
        // Starts at the first stage with ROT set to 2, a value every later stage must carry over
        // unchanged.
        game.level.m_46597_(pos, ModBlocks.MOLTEN_BLAZE.get().m_49966_().m_61124_(MoltenBlock.ROT, 2));
        assertEquals(15, game.level.m_8055_(pos).m_60791_());
        List<Object> seen = new ArrayList<>();
        // Records each stage once as the block changes, for up to 200 ticks, and stops when the
        // block vanishes.
        for (int t = 0; t < 200 && !game.level.m_8055_(pos).m_60795_(); t++) {
            BlockState s = game.level.m_8055_(pos);
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s.m_60734_()) seen.add(s.m_60734_());
            assertEquals(2, s.m_61143_(MoltenBlock.ROT));
            game.tick();
        }
        assertEquals(List.of(ModBlocks.MOLTEN_BLAZE.get(), ModBlocks.MOLTEN_GOLD.get(), ModBlocks.MOLTEN_EMBER.get(),
                ModBlocks.MOLTEN_SCORCH.get(), ModBlocks.MOLTEN_CINDER.get()), seen);
        assertTrue(game.level.m_8055_(pos).m_60795_(), "the last stage vanishes");
    }
}
