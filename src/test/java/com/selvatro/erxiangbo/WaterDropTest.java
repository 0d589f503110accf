/*
 * Drives the water drop end to end: each test builds a standin.Game on a flat world, sends the
 * mod's messages through ModNetwork.CHANNEL as the game's player, runs ticks and checks the drop
 * on the server or, through clientCopy, its synced client copy. The player's persistent data links
 * player and drop through KEY_DROP, KEY_DROP_POS and KEY_RECALL, so tests write or remove those
 * keys to reach a case. A message takes effect before sendToServer returns, since drops are read
 * right after a send without a tick.
 */
package com.selvatro.erxiangbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.selvatro.erxiangbo.client.WaterDropMoltenGlow;
import com.selvatro.erxiangbo.entity.ModEntities;
import com.selvatro.erxiangbo.entity.WaterDropEntity;
import com.selvatro.erxiangbo.network.ModNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

import org.junit.jupiter.api.Test;

import standin.Game;

/** The water drop's server side (J10, J13–J17), driven through the mod's messages. */
class WaterDropTest {
    /**
     * Keeps only WaterDropEntity instances, in game.level's order; tests take get(0) as the drop
     * and compare whole lists to prove a merge or that no second drop appeared.
     */
    private static List<WaterDropEntity> drops(Game game) {
        return game.level.allEntities().stream().filter(e -> e instanceof WaterDropEntity).map(e -> (WaterDropEntity) e).toList();
    }

    /**
     * Adds an unowned drop from ModEntities.WATER_DROP to game.level; tests that need it owned
     * call setOwner afterwards.
     */
    static WaterDropEntity spawnDrop(Game game, double x, double y, double z) {
        WaterDropEntity drop = ModEntities.WATER_DROP.get().m_20615_(game.level);
        drop.m_7678_(x, y, z, 0, 0);
        game.level.m_7967_(drop);
        return drop;
    }

    @Test
    void summonSpawnsANamedDropAboveThatFliesToThePlayer() {
        Game game = new Game(Game.flatWorld(8), 0.5, 65, 0.5);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CallPacket());
        WaterDropEntity drop = drops(game).get(0);
        // 65 is the height given to Game, so the call is expected to put the new drop at 65 + 24 =
        // 89.
        assertEquals(65 + 24, drop.m_20186_(), 1e-6);
        assertEquals("Steve的水滴", drop.m_7770_().getString());
        assertTrue(drop.isOwnedBy(game.player));
        assertEquals(drop.m_20148_(), game.player.getPersistentData().m_128342_(WaterDropEntity.KEY_DROP));
        // 40 ticks must finish the flight: the drop has to rest within 1e-6 of the front point,
        // 3.4 past the player's z of 0.5, in PHASE_STOP.
        game.tick(40);
        Vec3 front = new Vec3(0.5, game.player.m_20188_(), 0.5 + 3.4);
        assertEquals(0, drop.m_20182_().m_82554_(front), 1e-6);
        assertEquals(WaterDropEntity.PHASE_STOP, drop.getPhase());
    }

    @Test
    void summonClaimsANearbyDropAndTeleportsAFarOneFirst() {
        Game game = new Game(Game.flatWorld(8), 0.5, 65, 0.5);
        // At (30, 70, 0) this unowned drop is within the 64 claim reach of a player near the
        // origin, so the call takes it over instead of spawning.
        WaterDropEntity near = spawnDrop(game, 30, 70, 0);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CallPacket());
        assertEquals(1, drops(game).size(), "the unowned drop within 64 is claimed");
        assertTrue(near.isOwnedBy(game.player));
        assertEquals("Steve的水滴", near.m_7770_().getString());
        // Moved to x 300, past 112: the next call first jumps it so that m_20189_ is 0.5 + 64 =
        // 64.5.
        near.m_6034_(300, 70, 0);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CallPacket());
        assertEquals(0.5 + 64, near.m_20189_(), 1e-6, "past 112 it jumps 64 ahead of the player first");
    }

    @Test
    void theRecordFindsAnOwnedDropNearItsPositionAndWithoutARecordTheOwnerTagDoes() {
        Game game = new Game(Game.flatWorld(8), 0.5, 65, 0.5);
        // The drop at (-40, 70, 0) is far from the recorded (10, 70, 10) and the one at (12, 70,
        // 10) about 2 from it; the random KEY_DROP id matches neither, so the position decides.
        spawnDrop(game, -40, 70, 0).setOwner(game.player);
        WaterDropEntity owned = spawnDrop(game, 12, 70, 10);
        owned.setOwner(game.player);
        game.player.getPersistentData().m_128362_(WaterDropEntity.KEY_DROP, UUID.randomUUID());
        game.player.getPersistentData().m_128356_(WaterDropEntity.KEY_DROP_POS, new BlockPos(10, 70, 10).m_121878_());
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CallPacket());
        assertEquals(List.of(owned), drops(game), "the one near the recorded position is kept, the other merged into it");
        assertEquals(owned.m_20148_(), game.player.getPersistentData().m_128342_(WaterDropEntity.KEY_DROP), "the record is refreshed");
        // With KEY_DROP gone and the drop at x 200, beyond a claim's 64, only the owner tag can
        // lead the call to it, and no new drop may appear.
        game.player.getPersistentData().m_128473_(WaterDropEntity.KEY_DROP);
        owned.m_6034_(200, 70, 0);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CallPacket());
        assertEquals(List.of(owned), drops(game), "beyond the 64 of a claim, the owner tag still finds it");
    }

    @Test
    void aRecordedDropNotPresentLeavesAPendingCallThatResetsAfterSixTimeouts() {
        Game game = new Game(Game.flatWorld(8), 0.5, 65, 0.5);
        UUID id = UUID.randomUUID();
        // An id no loaded drop has: the call must wait for it, set KEY_RECALL and send a message
        // rather than spawn.
        game.player.getPersistentData().m_128362_(WaterDropEntity.KEY_DROP, id);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CallPacket());
        assertTrue(drops(game).isEmpty(), "no new drop while the recorded one is awaited");
        assertTrue(game.player.getPersistentData().m_128441_(WaterDropEntity.KEY_RECALL));
        assertTrue(game.player.messages.get(0).contains("正在取回水滴"), game.player.messages.toString());
        // The awaited drop appears 40 away with the recorded id and the player as owner; one
        // server tick, without another call, must launch it.
        WaterDropEntity back = spawnDrop(game, 0.5, 70, 40);
        back.m_20084_(id);
        back.setOwner(game.player);
        game.tick();
        assertEquals(WaterDropEntity.PHASE_LAUNCH, back.getPhase(), "the server tick finds it and calls it");
        // Once back is taken out, the record points at nothing, and a settings message makes a
        // fresh drop with that setting applied.
        back.m_146870_();
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.SetBreakPacket(true));
        WaterDropEntity fresh = drops(game).get(0);
        assertTrue(fresh != back && fresh.isBreakMode(), "a record whose drop is gone gives way to a new drop");
        fresh.m_146870_();
        // The id returns without KEY_DROP_POS, so every call times out; per the test's name only
        // the sixth of these 41-tick rounds clears KEY_DROP.
        game.player.getPersistentData().m_128362_(WaterDropEntity.KEY_DROP, id);
        game.player.getPersistentData().m_128473_(WaterDropEntity.KEY_DROP_POS);
        for (int i = 0; i < 6; i++) {
            ModNetwork.CHANNEL.sendToServer(new ModNetwork.CallPacket());
            game.tick(41);
        }
        assertFalse(game.player.getPersistentData().m_128403_(WaterDropEntity.KEY_DROP), "the record is reset");
        assertTrue(game.player.messages.get(game.player.messages.size() - 1).contains("水滴失联"));
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CallPacket());
        assertEquals(1, drops(game).size(), "the next call makes a new drop");
    }

    static Monster zombie(Game game, double x, double z) {
        Monster zombie = FoilTest.ZOMBIE.m_20615_(game.level);
        zombie.m_7678_(x, 65, z, 0, 0);
        game.level.m_7967_(zombie);
        return zombie;
    }

    /**
     * Reads the entity with the drop's id from game.clientLevel, so assertions on it check what
     * was synced, not the server object.
     */
    private static WaterDropEntity clientCopy(Game game, WaterDropEntity drop) {
        return (WaterDropEntity) game.clientLevel.m_6815_(drop.m_19879_());
    }

    @Test
    void huntKillsTheMobsInRangeCountsThemAndFliesBack() {
        Game game = new Game(Game.flatWorld(8), 0.5, 65, 0.5);
        // a is 20 from the player and b about 31.6, the root of 30² + 10²; the hunt must reach
        // both within 80 ticks.
        Monster a = zombie(game, 20, 0), b = zombie(game, -30, 10);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.HuntPacket(true, null, false));
        WaterDropEntity drop = drops(game).get(0);
        assertTrue(drop.isHunting());
        game.tick(80);
        assertFalse(a.m_6084_());
        assertFalse(b.m_6084_());
        assertFalse(drop.isHunting());
        assertEquals(2, clientCopy(game, drop).killCount());
        assertEquals("minecraft:zombie", clientCopy(game, drop).lastKillType());
        game.tick(40);
        assertEquals(0, drop.m_20182_().m_82554_(new Vec3(0.5, game.player.m_20188_(), 3.9)), 1e-6, "back in front of the player");
    }

    @Test
    void huntWithIdsTakesOnlyThoseAndStopEndsIt() {
        Game game = new Game(Game.flatWorld(8), 0.5, 65, 0.5);
        // b, 60 away, is listed while a, nearer at 20, is not; only the list picks targets, and
        // two ticks let b reach the client copy.
        Monster a = zombie(game, 20, 0), b = zombie(game, -60, 0);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.HuntPacket(true, new int[]{b.m_19879_()}, false));
        WaterDropEntity drop = drops(game).get(0);
        assertTrue(drop.isHuntOnce());
        game.tick(2);
        assertEquals(b.m_19879_(), clientCopy(game, drop).huntTargetId());
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.HuntPacket(false, null, false));
        assertFalse(drop.isHunting());
        assertTrue(b.m_6084_());
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.HuntPacket(true, new int[]{b.m_19879_()}, false));
        game.tick(60);
        assertFalse(b.m_6084_());
        assertTrue(a.m_6084_(), "a mob not on the list is spared");
    }

    @Test
    void breakModeDigsAlongThePathAndTheDugWallsGlowOnTheClient() {
        Map<BlockPos, BlockState> world = Game.flatWorld(8);
        // Fills x -4..4, y 74..80, z -1..5 with f_50069_ and sets f_50752_ at (-1, 77, 2), a cell
        // the dig must leave.
        for (int x = -4; x <= 4; x++) for (int y = 74; y <= 80; y++) for (int z = -1; z <= 5; z++)
            world.put(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
        world.put(new BlockPos(-1, 77, 2), Blocks.f_50752_.m_49966_());
        Game game = new Game(world, 0.5, 65, 0.5);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.SetBreakPacket(true));
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CycleBreakRangePacket());
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CycleSpeedPacket());
        // The settings messages already made a drop, so it is read before the call that flies it
        // through the box for 20 ticks.
        WaterDropEntity drop = drops(game).get(0);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CallPacket());
        game.tick(20);
        // Only x varies among these cells at y 77, z 2: x 0 and 1 must be dug and x 4 kept,
        // bracketing the 1.7 reach.
        assertTrue(game.level.m_8055_(new BlockPos(0, 77, 2)).m_60795_(), "dug on the path");
        assertTrue(game.level.m_8055_(new BlockPos(1, 77, 2)).m_60795_(), "and within 1.7 of it");
        assertFalse(game.level.m_8055_(new BlockPos(4, 77, 2)).m_60795_(), "but not farther");
        assertTrue(game.level.m_8055_(new BlockPos(-1, 77, 2)).m_60713_(Blocks.f_50752_), "bedrock is unbreakable");
        assertFalse(game.level.particles.isEmpty());
        BufferBuilder.vertices = 0;
        WaterDropMoltenGlow.frame(drop.m_20182_(), game.mc.m_91269_().m_110104_(), 1F);
        // 48 = 2 boxes × 6 faces × 4 quad vertices, so any number of glowing cells gives a
        // multiple of 48.
        assertTrue(BufferBuilder.vertices > 0 && BufferBuilder.vertices % 48 == 0, "two boxes a glowing cell: " + BufferBuilder.vertices);
    }

    @Test
    void glowSetsTheListedMobsGlowingAndClearsThePreviousOnes() {
        Game game = new Game(Game.flatWorld(8), 0.5, 65, 0.5);
        Monster a = zombie(game, 5, 0), b = zombie(game, -5, 0);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.GlowPacket(new int[]{a.m_19879_()}));
        game.tick();
        assertTrue(game.clientLevel.m_6815_(a.m_19879_()).m_146886_());
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.GlowPacket(new int[]{b.m_19879_()}));
        assertFalse(a.m_146886_());
        assertTrue(b.m_146886_());
        ServerPlayer other = new ServerPlayer(Game.PLAYER, game.level);
        game.level.m_7967_(other);
        // Calling handle with a Context for other makes other the sender; its list must not clear
        // the glow set by the first player's list.
        new ModNetwork.GlowPacket(new int[]{a.m_19879_()}).handle(() -> new NetworkEvent.Context(other));
        assertTrue(a.m_146886_() && b.m_146886_(), "another player's list leaves this one's marks glowing");
    }

    @Test
    void probeFindsVillagesOneByOneAndTheCruiseCarriesThePlayerThere() {
        Map<BlockPos, BlockState> world = Game.flatWorld(8);
        // A 7 by 7 pad at y 70 around (-300, 0) sets the ground there; the cruise must stop 32
        // above it, at 102.
        for (int x = -303; x <= -297; x++) for (int z = -3; z <= 3; z++) world.put(new BlockPos(x, 70, z), Blocks.f_50069_.m_49966_());
        Game game = new Game(world, 0.5, 65, 0.5);
        game.level.villageStarts.add(new BlockPos(160, 64, 0));
        game.level.villageStarts.add(new BlockPos(-300, 64, 0));
        Villager villager = FoilTest.VILLAGER.m_20615_(game.level);
        villager.m_7678_(160, 65, 0, 0, 0);
        game.level.m_7967_(villager);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.ProbeCivilPacket());
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.ProbeCivilPacket());
        WaterDropEntity drop = drops(game).get(0);
        game.tick();
        assertEquals(List.of(new BlockPos(160, 64, 0), new BlockPos(-300, 64, 0)), clientCopy(game, drop).civs());
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CivilCruisePacket(-300, 64, 0, true));
        assertTrue(drop.isCivilCruising());
        game.tick(40);
        assertEquals(0, drop.m_20182_().m_82554_(new Vec3(-300, 70 + 32, 0)), 1e-6, "32 above the ground there");
        assertTrue(game.player.m_20185_() < -250, "the player is carried along: " + game.player.m_20182_());
        assertTrue(clientCopy(game, drop).civDone(1), "no villager left there");
        assertFalse(clientCopy(game, drop).civDone(0));
        assertEquals(2, clientCopy(game, drop).civsDoneLast());
    }

    @Test
    void aSavedDropLoadsWithItsSettingsAndASecondDropOfTheOwnerHandsOverItsVillages() {
        Game game = new Game(Game.flatWorld(8), 0.5, 65, 0.5);
        game.level.villageStarts.add(new BlockPos(160, 64, 0));
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.SetBreakPacket(true));
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CycleSpeedPacket());
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.SetCleanRangePacket(3));
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.ProbeCivilPacket());
        WaterDropEntity saved = drops(game).get(0);
        // The tag from m_20240_ loads into a new entity after the original is taken out; the
        // record must still find it, so the id survives the save.
        CompoundTag tag = saved.m_20240_(new CompoundTag());
        saved.m_146870_();
        WaterDropEntity loaded = ModEntities.WATER_DROP.get().m_20615_(game.level);
        loaded.m_20258_(tag);
        game.level.m_7967_(loaded);
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.CallPacket());
        assertEquals(List.of(loaded), drops(game), "the record finds the loaded drop");
        assertTrue(loaded.isOwnedBy(game.player) && loaded.isBreakMode());
        // One CycleSpeedPacket gives 4, and SetCleanRangePacket(3) gives 160, so the packet's 3 is
        // a choice, not the range.
        assertEquals(4, loaded.getSpeedScale());
        assertEquals(160, loaded.getCleanRange());
        assertEquals(List.of(new BlockPos(160, 64, 0)), loaded.civs());

        // A second drop of the owner probes a village moved to -500; within 200 ticks it must
        // remove itself and append that village after 160 in the loaded drop's list.
        WaterDropEntity second = spawnDrop(game, 5, 70, 5);
        second.setOwner(game.player);
        game.level.villageStarts.set(0, new BlockPos(-500, 64, 0));
        second.probeCivilization();
        game.tick(200);
        assertTrue(second.m_213877_(), "the second drop removes itself");
        assertEquals(List.of(new BlockPos(160, 64, 0), new BlockPos(-500, 64, 0)), loaded.civs());
    }
}
