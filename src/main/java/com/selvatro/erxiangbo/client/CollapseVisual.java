/*
 * Client-side effect that copies the block faces around each foil entity onto a horizontal plane.
 * The copies spread outward in distance order as the foil's wave radius grows. tick() keeps one
 * Field per entity id in the static FIELDS map and rebuilds it when the foil leaves the hover
 * state. Each tick it feeds sample() and emit() a fixed budget of columns, snapshots nearby mobs,
 * and counts ticks once the wave is done. render() reads the same Field each frame to draw the
 * ring, the face cells and the mob and late cards, fading them out after a hold. SCRATCH and
 * LOAD_CHECK are shared static scratch objects, so every call is assumed to run on the single
 * client thread.
 */
package com.selvatro.erxiangbo.client;

import com.selvatro.erxiangbo.ErXiangBo;
import com.selvatro.erxiangbo.ErXiangBoConfig;
import com.selvatro.erxiangbo.ErXiangBoWorldFrame;
import com.selvatro.erxiangbo.entity.ErXiangBoEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.MissingTextureAtlasSprite;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.EnderDragonPart;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.entity.PartEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Holds no instances: every piece of state sits in static fields, with FIELDS holding one Field
 * per foil entity id.
 */
@OnlyIn(Dist.CLIENT)
public final class CollapseVisual {

    /**
     * Edge length of each face quad, and also the step between face slots in a cell's grid.
     */
    private static final float FACE = 1.0f;
    /**
     * One cell covers CELL_W by CELL_H blocks on the plane. This matches the six faces drawn as 3
     * columns by 2 rows (col = i % 3, row = i / 3 in drawCell).
     */
    private static final int CELL_W = 3;
    private static final int CELL_H = 2;
    /**
     * Length in ticks of the fly-and-flatten animation for a face, and of the fall of a mob card.
     */
    private static final double UNFOLD_TICKS = 70;
    /**
     * Base ticks between layer swaps, stretched by a cell's holdMul. It is also the modulus for
     * seed, so seed lies in 0..209.
     */
    private static final double FLIGHT_CYCLE = 210;
    /**
     * Slows the layer cycle for cells whose top candidate block is not boring.
     */
    private static final double BUILD_HOLD_MUL = 1.8;
    /**
     * Only this many of the nearest solid blocks are searched for a non-boring block to show
     * first.
     */
    private static final int PICK_WINDOW = 8;
    /**
     * Vertical reach above and below the plane, in blocks, when planeAllBlocks is off.
     */
    private static final int PLANE_REACH = 64;
    /**
     * Lower bound on the length of the candidate array that sampleColumn returns.
     */
    private static final int LAYER_SCAN = 32;
    /**
     * Base delay before a cell first swaps to its next layer; seed is added on top to stagger
     * neighbouring cells.
     */
    private static final double REPEAT_DELAY = 140;
    /**
     * Ticks the finished picture stays fully opaque before the fade begins.
     */
    private static final double HOLD_TICKS = 20.0;
    /**
     * Budget that tick() hands to sample() each tick. Spread copies spend it faster, because emit
     * returns the number of cells it made.
     */
    private static final int CELLS_PER_TICK = 48;
    /**
     * When planned cells exceed this cap, buildCellList only logs a warning; the count is never
     * reduced.
     */
    private static final int MAX_CELLS = 8000;
    private static final int MAX_CELLS_ALL = 24000;

    private CollapseVisual() {
    }

    /**
     * Number of layers kept per column; it sizes every per-layer array built in emit.
     */
    private static int depths() {
        return ErXiangBoConfig.planeDepths();
    }

    /**
     * Sprites are compared by reference and tints by value across all six faces. emit uses this to
     * drop a layer that would look the same as the one kept before it.
     */
    private static boolean samePicture(TextureAtlasSprite[] spritesA, int[] tintsA,
                                       TextureAtlasSprite[] spritesB, int[] tintsB) {
        for (int i = 0; i < FACE_ORDER.length; i++) {
            if (spritesA[i] != spritesB[i] || tintsA[i] != tintsB[i]) return false;
        }
        return true;
    }

    /**
     * Fade length is the configured linger time minus the hold, never less than 1, so render's
     * divide stays positive. Example: linger 60 gives 40 ticks of fade; linger 10 gives 1.
     */
    private static double fadeTicks() {
        return Math.max(1, ErXiangBoConfig.lingerTicks() - HOLD_TICKS);
    }

    private static int maxCells() {
        return ErXiangBoConfig.planeAllBlocks() ? MAX_CELLS_ALL : MAX_CELLS;
    }

    /**
     * Estimates the cell count as disc area divided by the six-block cell area. Example: radius 30
     * gives π·900/6 ≈ 471; with allBlocks and 4 layers that becomes 1884. Radius 0 still yields 1.
     */
    public static long projectedCells(double radius, int layers, boolean allBlocks) {
        long base = Math.max(1, Math.round(Math.PI * radius * radius / (CELL_W * CELL_H)));
        return allBlocks ? base * Math.max(1, layers) : base;
    }

    /**
     * Gives the same caps as maxCells, but takes the flag from the caller instead of from config.
     */
    public static int recommendedCellBudget(boolean allBlocks) {
        return allBlocks ? MAX_CELLS_ALL : MAX_CELLS;
    }

    /**
     * Indexes every per-face array (sprites, tints, FACE_START) and sets each face's grid slot.
     * Indices 0 to 2 fill the first row and 3 to 5 the second.
     */
    private static final Direction[] FACE_ORDER = {
            Direction.UP, Direction.DOWN, Direction.NORTH,
            Direction.SOUTH, Direction.WEST, Direction.EAST
    };

    /**
     * Starting rotation for each face. drawCell slerps from it to FLAT, so a face begins turned
     * like the block side it came from.
     */
    private static final Quaternionf[] FACE_START = new Quaternionf[FACE_ORDER.length];

    static {
        for (int i = 0; i < FACE_ORDER.length; i++) {
            Direction d = FACE_ORDER[i];
            Quaternionf q = new Quaternionf();
            // UP and DOWN are tilted about X and the side faces turned about Y. SOUTH keeps the
            // identity, matching quad()'s +Z normal.
            if (d == Direction.UP) q.rotationX(-1.5707964f);
            else if (d == Direction.DOWN) q.rotationX(1.5707964f);
            else if (d == Direction.NORTH) q.rotationY((float) Math.PI);
            else if (d == Direction.SOUTH) q.rotationY(0f);
            else if (d == Direction.WEST) q.rotationY(-1.5707964f);
            else if (d == Direction.EAST) q.rotationY(1.5707964f);
            FACE_START[i] = q;
        }
    }

    /**
     * End rotation shared by every cell face and card; it lays quad()'s XY-plane square flat.
     */
    private static final Quaternionf FLAT =
            new Quaternionf().rotationX(-1.5707964f);
    /**
     * Reused for each interpolated rotation. Its value is only good until the next slerp, so each
     * mulPose must use it before the next face or card is set up.
     */
    private static final Quaternionf SCRATCH = new Quaternionf();

    /**
     * Reused for the loaded-chunk test at the start of emit.
     */
    private static final BlockPos.MutableBlockPos LOAD_CHECK =
            new BlockPos.MutableBlockPos();

    private static final ResourceLocation RING_TEX =
            new ResourceLocation("erxiangbo", "textures/effect/ring.png");

    /**
     * Edge length of the square card that shows an entity's texture.
     */
    private static final float MOB_CARD = 3.0f;

    /**
     * Raises faces slightly above planeY. Mob cards add 0.1 and late cards 0.12 on top, which puts
     * them higher than the cells.
     */
    private static final double PLANE_LIFT = 0.04;

    private static final double RING_LIFT = 0.45;

    private static final boolean USE_REAL_LIGHT = false;

    /**
     * Snapshot of one column drawn as a 3×2 group of faces. srcX/srcZ is the column the faces fly
     * from, and originX/originZ is the corner of the grid on the plane. The arrays are indexed by
     * layer first and face second. validLayers counts how many leading layers are distinct, and
     * that caps the layer cycling in render.
     */
    private static final class Cell {
        final int srcX, srcZ;
        final double originX, originZ;
        final long born;
        /**
         * Ticks added to REPEAT_DELAY before the first layer swap, so adjacent cells do not change
         * together.
         */
        final int seed;
        final boolean falls;
        final int validLayers;
        final double holdMul;
        final TextureAtlasSprite[][] faces;
        final int[][] tint;
        final int[] light;
        final int[] layerY;

        Cell(int srcX, int srcZ, double originX, double originZ, long born,
             int seed, boolean falls, int validLayers, double holdMul,
             TextureAtlasSprite[][] faces, int[][] tint, int[] light, int[] layerY) {
            this.srcX = srcX;
            this.srcZ = srcZ;
            this.originX = originX;
            this.originZ = originZ;
            this.born = born;
            this.seed = seed;
            this.falls = falls;
            this.validLayers = validLayers;
            this.holdMul = holdMul;
            this.faces = faces;
            this.tint = tint;
            this.light = light;
            this.layerY = layerY;
        }
    }

    // Deterministic per-cell hash decides whether the cell plays the falling animation
    private static boolean fallsFor(int ix, int iz) {
        // The config value is a percentage. 100 and above always falls and 0 and below never does,
        // without hashing.
        int pct = ErXiangBoConfig.fallPercent();
        if (pct >= 100) return true;
        if (pct <= 0) return false;
        // Mixes the two grid indices with multiplies and xor-shifts, so the choice is stable for a
        // given cell across ticks and fields.
        int h = ix * 0x9E3779B1 ^ iz * 0x85EBCA77;
        h ^= h >>> 15;
        h *= 0x2545F491;
        h ^= h >>> 13;
        // floorMod keeps the bucket in 0..99 even when h is negative, so roughly pct percent of
        // cells fall.
        return Math.floorMod(h, 100) < pct;
    }

    /**
     * Per-foil state built from the foil's position. It is shared by tick(), which fills cells and
     * cards, and render(), which draws them relative to cx, cy, cz.
     */
    private static final class Field {
        final double cx, cy, cz;
        final double planeY;
        final List<Cell> cells = new ArrayList<>();
        final List<MobCard> mobs = new ArrayList<>();
        final List<LateCard> lateCards = new ArrayList<>();
        /**
         * Ids of entities that already have a card. It is filled by collectMobs and checked by
         * scanIntruders, so each entity gets at most one card.
         */
        final Set<Integer> seenIds = new HashSet<>();
        /**
         * Parallel lists holding every source cell sorted by distance from the centre; cursor
         * marks the next one to sample.
         */
        final List<Integer> ixList = new ArrayList<>();
        final List<Integer> izList = new ArrayList<>();
        final List<Double> distList = new ArrayList<>();
        /**
         * Number of plane slots each sampled column fills. Above 1, the destinations come from
         * slotIx/slotIz instead of the cell's own index.
         */
        int copies = 1;
        /**
         * Next unused entry in slotIx/slotIz; emit advances it by copies for each column.
         */
        int fillCursor;
        int[] slotIx = new int[0];
        int[] slotIz = new int[0];
        int cursor;
        float maxR;
        /**
         * Set on the first non-hover tick, when the Field is rebuilt and mobs are collected.
         * render draws only rings until then.
         */
        boolean armed;
        /**
         * Ticks since the wave finished. It drives the fade and also freezes layer cycling in
         * render.
         */
        double afterTicks;
        boolean waveDone;

        Field(ErXiangBoEntity foil) {
            this.cx = foil.m_20185_();
            this.cy = foil.m_20186_();
            this.cz = foil.m_20189_();
            // The plane sits at the middle of the block layer holding the foil. Example: y 64.8
            // gives 64.5.
            this.planeY = Math.floor(foil.m_20186_()) + 0.5;
            // maxR is at least 1, but with 3×2 cells the nearest centre is about 1.8 away, so a
            // radius below that yields no cells at all.
            this.maxR = Math.max(1f, foil.getMaxRadius());
            buildCellList();
        }

        /**
         * Cell (ix, iz) has its centre offset at (ix·3 + 1.5, iz·2 + 1) and is kept if that offset
         * lies within maxR. Example maxR 5: limX = 3 and limZ = 4. Cell (0,0) at distance 1.80 is
         * kept, while (1,1) at 5.41 is dropped.
         */
        private void buildCellList() {
            int limX = (int) Math.ceil(maxR / CELL_W) + 1;
            int limZ = (int) Math.ceil(maxR / CELL_H) + 1;
            List<double[]> base = new ArrayList<>();
            for (int ix = -limX; ix <= limX; ix++) {
                for (int iz = -limZ; iz <= limZ; iz++) {
                    double ox = ix * CELL_W + CELL_W * 0.5;
                    double oz = iz * CELL_H + CELL_H * 0.5;
                    double d = Math.sqrt(ox * ox + oz * oz);
                    if (d > maxR) continue;
                    base.add(new double[]{ix, iz, d});
                }
            }
            // Nearest cells come first, so sample() can stop at the first distance beyond the
            // current wave radius.
            base.sort(Comparator.comparingDouble(t -> t[2]));
            for (double[] t : base) {
                ixList.add((int) t[0]);
                izList.add((int) t[1]);
                distList.add(t[2]);
            }
            int n = ixList.size();
            // With no cells, copies stays 1 and the slot arrays stay empty.
            if (n == 0) return;

            copies = Math.max(1, ErXiangBoConfig.planeSpreadCopies());
            int budget = maxCells();
            long total = (long) n * copies;
            // Only a log warning when n × copies exceeds the budget; the requested copies are
            // still used.
            if (total > budget) {
                ErXiangBo.LOGGER.warn(
                        "[二向箔] 平面上要铺 {} 格 = 约 {} 万张面片（半径 {}，基准 {} 格 × {} 份），超过建议上限 {} 格。"
                                + "★ 没有自动减份，就按你设的 {} 份走 —— 可能会掉帧；嫌卡就把 maxRadius 调小、或把 planeMaxLayers 调低。",
                        total, (total * 6 / 10000), maxR, n, copies, budget, copies);
            }

            // One copy: each cell's slot is its own index, in the same order.
            if (copies <= 1) {
                slotIx = new int[n];
                slotIz = new int[n];
                for (int i = 0; i < n; i++) {
                    slotIx[i] = ixList.get(i);
                    slotIz[i] = izList.get(i);
                }
                return;
            }

            // Needs n × copies destination slots. Area grows with the square of radius, so the
            // radius is scaled by √copies plus 3%. Up to five tries widen it by 8% each. Example:
            // copies 4 gives a first grow of 2.06.
            int need = n * copies;
            double grow = Math.sqrt(copies) * 1.03;
            List<double[]> big = new ArrayList<>();
            for (int attempt = 0; attempt < 5; attempt++) {
                big.clear();
                int gx = (int) Math.ceil(maxR * grow / CELL_W) + 1;
                int gz = (int) Math.ceil(maxR * grow / CELL_H) + 1;
                for (int ix = -gx; ix <= gx; ix++) {
                    for (int iz = -gz; iz <= gz; iz++) {
                        double ox = ix * CELL_W + CELL_W * 0.5;
                        double oz = iz * CELL_H + CELL_H * 0.5;
                        double d = Math.sqrt(ox * ox + oz * oz);
                        if (d > maxR * grow) continue;
                        big.add(new double[]{ix, iz, d});
                    }
                }
                if (big.size() >= need) break;
                grow *= 1.08;
            }
            big.sort(Comparator.comparingDouble(t -> t[2]));
            // If the five tries still fall short, the slot list is shorter than needed and later
            // copies find no slot in emit.
            need = Math.min(need, big.size());
            slotIx = new int[need];
            slotIz = new int[need];
            for (int j = 0; j < need; j++) {
                double[] t = big.get(j);
                slotIx[j] = (int) t[0];
                slotIz[j] = (int) t[1];
            }
        }
    }

    /**
     * Card for an entity that entered the disc after arming. It starts at the entity's mid-height
     * and falls flat over 20 ticks from born.
     */
    private static final class LateCard {
        final double x, y, z;
        final ResourceLocation tex;
        final long born;

        LateCard(double x, double y, double z, ResourceLocation tex, long born) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.tex = tex;
            this.born = born;
        }
    }

    /**
     * Card for an entity present at arming. born stays 0 until the wave radius reaches dist;
     * tick() then sets it to the current game time.
     */
    private static final class MobCard {
        final double x, y, z;
        final double dist;
        final ResourceLocation tex;
        long born;

        MobCard(double x, double y, double z, double dist, ResourceLocation tex) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.dist = dist;
            this.tex = tex;
        }
    }

    /**
     * Keyed by entity id; entries whose entity has left the level are removed at the end of each
     * tick().
     */
    private static final Map<Integer, Field> FIELDS = new HashMap<>();

    /**
     * Keeps the tint-failure warning to one log line for the whole session.
     */
    private static boolean tintWarned;

    /**
     * White means untinted, since the vertex colour leaves the texture unchanged. faceTint also
     * treats this value as "no own tint" and falls through to the biome lookup.
     */
    private static final int NO_TINT = 0xFFFFFF;

    /**
     * Block names already warned about in warnNoTexture.
     */
    private static final Set<String> NO_TEXTURE_LOGGED = new HashSet<>();

    /**
     * Runs once per client tick. With no level loaded, every Field is discarded.
     */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            FIELDS.clear();
            return;
        }
        Set<Integer> seen = new HashSet<>();
        for (Entity e : level.m_104735_()) {
            if (!(e instanceof ErXiangBoEntity foil)) continue;
            seen.add(foil.m_19879_());
            Field f = FIELDS.get(foil.m_19879_());
            // A Field exists from the first sighting, even while hovering, so render can find it.
            if (f == null) {
                f = new Field(foil);
                FIELDS.put(foil.m_19879_(), f);
            }
            // Hovering foils are kept in seen but sample nothing.
            if (foil.getState() == ErXiangBoEntity.STATE_HOVER) continue;
            // Mobs are snapshotted once, on the first tick with a non-zero state. The field is
            // rebuilt there too, centred where the foil stopped and the server collapses.
            if (!f.armed) {
                // The replacement starts with an empty cursor and cell list, so sampling always
                // begins from the stopped position.
                f = new Field(foil);
                FIELDS.put(foil.m_19879_(), f);
                f.armed = true;
                collectMobs(level, f);
            }

            float rNow = foil.getWaveRadius();
            // Adds the cells that now lie inside the wave radius, limited to CELLS_PER_TICK of
            // cost.
            sample(level, f, rNow, CELLS_PER_TICK);
            long now = level.m_46467_();
            // A mob card starts its fall on the first tick the wave reaches the mob's recorded
            // distance.
            for (MobCard m : f.mobs) {
                if (m.born == 0 && foil.getWaveRadius() >= m.dist) {
                    m.born = now;
                }
            }
            // A latch. After the wave is done, afterTicks grows by one every tick, even if the
            // state changes again.
            if (!f.waveDone && foil.getState() == ErXiangBoEntity.STATE_DONE) {
                f.waveDone = true;
            }
            if (f.waveDone) {
                f.afterTicks += 1.0;
            }

            scanIntruders(level, f, foil);
        }
        // Drops Fields whose entity was not seen in this pass.
        FIELDS.keySet().removeIf(id -> !seen.contains(id));
    }

    /**
     * Gives a late card to any entity that is inside the current wave disc, up to maxR, over the
     * full world height and not yet carded. Other foils and players matching either player check
     * are skipped.
     */
    private static void scanIntruders(ClientLevel level, Field f, ErXiangBoEntity foil) {
        double R = Math.min(foil.getWaveRadius(), f.maxR);
        // A wave this small has no area worth scanning.
        if (R < 1.5) return;
        AABB box = new AABB(f.cx - R, level.m_141937_(), f.cz - R,
                f.cx + R, level.m_151558_(), f.cz + R);
        for (Entity e : level.m_45933_((Entity) null, box)) {
            if (e instanceof ErXiangBoEntity) continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            double dx = e.m_20185_() - f.cx, dz = e.m_20189_() - f.cz;
            // The box is square, so this rejects its corners outside the circular disc.
            if (dx * dx + dz * dz > R * R) continue;
            if (!f.seenIds.add(e.m_19879_())) continue;
            ResourceLocation tex = textureOf(e);
            // Skips entities with no texture, and those whose texture is the atlas location the
            // cells render from.
            if (tex == null || tex.equals(InventoryMenu.f_39692_)) continue;
            f.lateCards.add(new LateCard(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                    e.m_20189_(), tex, level.m_46467_()));
        }
    }

    /**
     * Moves cursor through the sorted cells while budget remains and the next cell is closer than
     * the wave. Each emit returns its cost. A column skipped with cost 0 is not retried, because
     * cursor has already moved past it.
     */
    private static void sample(ClientLevel level, Field f, float upToDist, int budget) {
        while (budget > 0 && f.cursor < f.distList.size()
                && f.distList.get(f.cursor) < upToDist) {
            int ix = f.ixList.get(f.cursor);
            int iz = f.izList.get(f.cursor);
            f.cursor++;
            budget -= emit(level, f, ix, iz);
        }
    }

    private static int emit(ClientLevel level, Field f, int ix, int iz) {
        int baseX = Mth.m_14107_(f.cx), baseZ = Mth.m_14107_(f.cz);
        // Grid index to world column: CELL_W / 2 is integer 1 and CELL_H / 2 is 1. Example: cx
        // 10.7, ix −2 gives cellX 10 − 6 + 1 = 5.
        int cellX = baseX + ix * CELL_W + CELL_W / 2;
        int cellZ = baseZ + iz * CELL_H + CELL_H / 2;
        // Clamps the plane height into the world's build range for the loaded-chunk test.
        int cy = Mth.m_14045_(Mth.m_14107_(f.planeY), level.m_141937_(),
                level.m_151558_() - 1);
        if (!level.m_46749_(LOAD_CHECK.m_122178_(cellX, cy, cellZ))) return 0;

        // A fresh mutable position per call; sampleColumn moves it for each block it reads.
        BlockPos.MutableBlockPos mp =
                new BlockPos.MutableBlockPos();
        int[] cand = sampleColumn(level, cellX, cellZ, f.planeY, mp);
        // A column with no qualifying block in reach produces no cell.
        if (cand == null) return 0;
        int nd = depths();
        TextureAtlasSprite[][] faces = new TextureAtlasSprite[nd][FACE_ORDER.length];
        int[][] tint = new int[nd][FACE_ORDER.length];
        int[] light = new int[nd];
        int[] layerY = new int[nd];
        int got = 0;
        // Walks the candidates nearest-first and keeps up to nd layers. A candidate that looks the
        // same as the last kept layer is skipped, which also removes sampleColumn's padding
        // repeats.
        for (int k = 0; k < cand.length && got < nd; k++) {
            int y = cand[k];
            BlockPos pos = new BlockPos(cellX, y, cellZ);
            BlockState state = level.m_8055_(pos);
            TextureAtlasSprite[] faceSprites = new TextureAtlasSprite[FACE_ORDER.length];
            int[] faceTints = new int[FACE_ORDER.length];
            for (int i = 0; i < FACE_ORDER.length; i++) {
                // Faces whose sprite is missing come back as null, and drawCell leaves them out.
                faceSprites[i] = faceSprite(state, pos, i);
                faceTints[i] = faceTint(level, state, pos, i);
            }
            if (got > 0 && samePicture(faces[got - 1], tint[got - 1], faceSprites, faceTints)) {
                continue;
            }
            layerY[got] = y;
            faces[got] = faceSprites;
            tint[got] = faceTints;
            got++;
        }
        int realLayers = Math.max(1, got);
        // Fills the unused layer slots with the last real layer, so any index below nd is safe to
        // read.
        for (int d = realLayers; d < nd; d++) {
            faces[d] = faces[realLayers - 1];
            tint[d] = tint[realLayers - 1];
            layerY[d] = layerY[realLayers - 1];
        }
        // packed full-bright light
        Arrays.fill(light, 15728880);
        // Based on the first candidate. A non-boring block slows this cell's layer cycle through
        // BUILD_HOLD_MUL.
        boolean building = !isBoring(level.m_8055_(
                new BlockPos(cellX, cand[0], cellZ)));
        // One copy: one cell at its own grid slot, carrying every layer and able to cycle them.
        if (f.copies <= 1) {
            f.cells.add(makeCell(level, f, ix, iz, cellX, cellZ, realLayers,
                    building, faces, tint, light, layerY));
            return 1;
        }
        int made = 0;
        // Each copy takes the next free slot and shows one layer, min(k, realLayers − 1). Example:
        // copies 3 with 2 real layers gives layers 0, 1, 1.
        for (int k = 0; k < f.copies; k++) {
            int s = f.fillCursor + k;
            if (s >= f.slotIx.length) break;
            int sx = f.slotIx[s], sz = f.slotIz[s];
            int li = Math.min(k, realLayers - 1);

            f.cells.add(makeSpreadCell(level, f, sx, sz, cellX, cellZ, li, k,
                    building, faces, tint, light, layerY));
            made++;
        }
        // Capped at the slot count, so later columns find the loop's break at once.
        f.fillCursor = Math.min(f.slotIx.length, f.fillCursor + f.copies);

        // Costs at least 1 even when no slots were left, so the sample loop still spends budget on
        // this column.
        return Math.max(1, made);
    }

    /**
     * Spread copy: placed at slot (ix, iz) with a single layer and validLayers 1. render therefore
     * never cycles it or previews a next layer for it.
     */
    private static Cell makeSpreadCell(ClientLevel level, Field f, int ix, int iz,
                                       int srcX, int srcZ, int layerIdx, int copy,
                                       boolean building,
                                       TextureAtlasSprite[][] faces, int[][] tint,
                                       int[] light, int[] layerY) {
        int baseX = Mth.m_14107_(f.cx), baseZ = Mth.m_14107_(f.cz);

        // floorMod keeps seed in 0..209 for negative indices. Example: ix −1, iz 2 gives −31 + 34
        // = 3.
        int seed = Math.floorMod(ix * 31 + iz * 17, (int) FLIGHT_CYCLE);
        TextureAtlasSprite[][] one = {faces[layerIdx]};
        int[][] oneTint = {tint[layerIdx]};
        int[] oneY = {layerY[layerIdx]};
        // Each copy starts 2 ticks after the previous one; render skips a cell while its age is
        // negative.
        long born = level.m_46467_() + copy * 2L;
        return new Cell(srcX, srcZ,
                baseX + ix * CELL_W, baseZ + iz * CELL_H, born, seed,
                fallsFor(ix, iz), 1, building ? BUILD_HOLD_MUL : 1.0,
                one, oneTint, light, oneY);
    }

    /**
     * Single-copy cell placed at its own grid index, with all sampled layers.
     */
    private static Cell makeCell(ClientLevel level, Field f, int ix, int iz,
                                 int srcX, int srcZ, int validLayers, boolean building,
                                 TextureAtlasSprite[][] faces, int[][] tint,
                                 int[] light, int[] layerY) {
        int baseX = Mth.m_14107_(f.cx), baseZ = Mth.m_14107_(f.cz);
        int seed = Math.floorMod(ix * 31 + iz * 17, (int) FLIGHT_CYCLE);
        return new Cell(srcX, srcZ,
                baseX + ix * CELL_W, baseZ + iz * CELL_H, level.m_46467_(), seed,
                fallsFor(ix, iz), validLayers, building ? BUILD_HOLD_MUL : 1.0,
                faces, tint, light, layerY);
    }

    /**
     * Lists the heights of blocks that are neither air nor frame blocks. It scans upward from
     * plane + 1, then downward from the plane, so blocks above the plane come first, bottom-up,
     * followed by those below, top-down. The first non-boring block among the first PICK_WINDOW is
     * moved to the front, and the array is padded to cap.
     */
    private static int[] sampleColumn(ClientLevel level, int x, int z, double planeY,
                                      BlockPos.MutableBlockPos mp) {
        int plane = Mth.m_14107_(planeY);
        int lo = level.m_141937_();
        int hi = level.m_151558_() - 1;
        // With planeAllBlocks on, the reach covers the whole build height, so the whole column is
        // scanned.
        int reach = ErXiangBoConfig.planeAllBlocks() ? (hi - lo + 1) : PLANE_REACH;
        int up = Math.min(hi, plane + reach);
        int down = Math.max(lo, plane - reach);
        // Large enough for every height in range, and never shorter than LAYER_SCAN.
        int cap = Math.max(LAYER_SCAN, up - down + 2);
        int[] near = new int[cap];
        int n = 0;
        for (int y = Math.min(plane + 1, hi); y <= up && n < cap; y++) {
            var st = level.m_8055_(mp.m_122178_(x, y, z));
            if (st.m_60795_() || ErXiangBoWorldFrame.is(st)) continue;
            near[n++] = y;
        }
        for (int y = Math.min(plane, hi); y >= down && n < cap; y--) {
            var st = level.m_8055_(mp.m_122178_(x, y, z));
            if (st.m_60795_() || ErXiangBoWorldFrame.is(st)) continue;
            near[n++] = y;
        }
        if (n == 0) return null;

        // If every block in the window is boring, the nearest block stays first.
        int p = 0;
        for (int k = 0; k < Math.min(n, PICK_WINDOW); k++) {
            if (!isBoring(level.m_8055_(mp.m_122178_(x, near[k], z)))) {
                p = k;
                break;
            }
        }
        int[] cand = new int[cap];
        int c = 0;
        cand[c++] = near[p];
        for (int k = 0; k < n && c < cap; k++) if (k != p) cand[c++] = near[k];
        // Padding repeats the last candidate, so callers can read any index below cap.
        while (c < cap) {
            cand[c] = cand[c - 1];
            c++;
        }
        return cand;
    }

    /**
     * Block tags and specific blocks treated as plain. They affect which block is shown first and
     * which hold multiplier a cell gets.
     */
    private static boolean isBoring(BlockState s) {
        return s.m_204336_(BlockTags.f_144274_) || s.m_204336_(BlockTags.f_13029_) || s.m_204336_(BlockTags.f_13106_)
                || s.m_204336_(BlockTags.f_13035_) || s.m_204336_(BlockTags.f_13061_) || s.m_204336_(BlockTags.f_13062_)
                || s.m_204336_(BlockTags.f_13047_) || s.m_204336_(BlockTags.f_144279_)
                || s.m_204336_(BlockTags.f_198156_) || s.m_60713_(Blocks.f_50062_) || s.m_60713_(Blocks.f_50063_)
                || s.m_60713_(Blocks.f_50064_) || s.m_60713_(Blocks.f_50471_) || s.m_60713_(Blocks.f_50394_)
                || s.m_60713_(Blocks.f_50395_) || s.m_60713_(Blocks.f_50396_) || s.m_60713_(Blocks.f_50473_)
                || s.m_60713_(Blocks.f_50137_) || s.m_60713_(Blocks.f_152597_) || s.m_60713_(Blocks.f_50730_)
                || s.m_60713_(Blocks.f_50080_) || s.m_60713_(Blocks.f_152537_) || s.m_60713_(Blocks.f_152588_)
                || s.m_60713_(Blocks.f_152490_) || s.m_60713_(Blocks.f_152491_) || s.m_60713_(Blocks.f_152544_)
                || s.m_60713_(Blocks.f_220843_) || s.m_60713_(Blocks.f_49990_) || s.m_60713_(Blocks.f_49991_)
                || s.m_60713_(Blocks.f_49994_) || s.m_60713_(Blocks.f_50129_) || s.m_60713_(Blocks.f_50752_)
                || s.m_60713_(Blocks.f_50135_) || s.m_60713_(Blocks.f_50136_) || s.m_60713_(Blocks.f_50450_)
                || s.m_60713_(Blocks.f_152497_) || s.m_60713_(Blocks.f_50259_) || s.m_60713_(Blocks.f_50034_)
                || s.m_60713_(Blocks.f_50359_) || s.m_60713_(Blocks.f_50035_) || s.m_60713_(Blocks.f_50360_)
                || s.m_60713_(Blocks.f_50036_) || s.m_60713_(Blocks.f_50191_) || s.m_60713_(Blocks.f_50196_)
                || s.m_60713_(Blocks.f_50037_) || s.m_60713_(Blocks.f_50575_) || s.m_60713_(Blocks.f_152481_)
                || s.m_60713_(Blocks.f_50093_) || s.m_204336_(BlockTags.f_278398_) || s.m_204336_(BlockTags.f_13041_)
                || s.m_204336_(BlockTags.f_13104_) || s.m_204336_(BlockTags.f_13073_) || s.m_60713_(Blocks.f_50571_)
                || s.m_60713_(Blocks.f_50570_) || s.m_60713_(Blocks.f_50128_) || s.m_60713_(Blocks.f_50180_)
                || s.m_60713_(Blocks.f_50181_) || s.m_60713_(Blocks.f_50182_);
    }

    private static RandomSource quadRand(
            BlockPos pos, int face) {
        // Seeded from the packed position and face index, so faceSprite and ownTint see the same
        // quads for one block face.
        return RandomSource.m_216335_(pos.m_121878_() * 31L + face);
    }

    /**
     * Takes the sprite of the first quad on the given side, falling back to the model's particle
     * sprite when the side has no quads. A missing sprite is reported and returned as null.
     */
    private static TextureAtlasSprite faceSprite(
            BlockState st,
            BlockPos pos, int which) {
        BakedModel model = Minecraft.m_91087_().m_91289_()
                .m_110910_(st);
        List<BakedQuad> quads = model.getQuads(st, FACE_ORDER[which],
                quadRand(pos, which), ModelData.EMPTY, null);
        TextureAtlasSprite sp = (quads == null || quads.isEmpty())
                ? model.getParticleIcon(ModelData.EMPTY)
                : quads.get(0).m_173410_();
        if (isMissingSprite(sp)) {
            warnNoTexture(st);
            return null;
        }
        return sp;
    }

    /**
     * null counts as missing. If the comparison throws, the sprite is treated as present.
     */
    private static boolean isMissingSprite(TextureAtlasSprite sp) {
        if (sp == null) return true;
        try {
            return MissingTextureAtlasSprite
                    .m_118071_().equals(sp.m_245424_().m_246162_());
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void warnNoTexture(BlockState st) {
        // Warns only once per block type, keyed by the block's string form.
        if (!NO_TEXTURE_LOGGED.add(st.m_60734_().toString())) return;
        ErXiangBo.LOGGER.warn(
                "[二向箔] 这种方块取不到贴图，摊平面时已跳过（免得画成紫黑格子）：{}", st);
    }

    /**
     * Prefers the tint the block's model asks for and falls back to a fixed biome lookup when
     * there is none.
     */
    private static int faceTint(ClientLevel level,
                                BlockState st,
                                BlockPos pos, int which) {
        int own = ownTint(level, st, pos, which);
        if (own != NO_TINT) return own;
        return biomeTint(level, st, pos, which);
    }

    /**
     * Finds the first quad with a non-negative tint index and asks the client's colour provider
     * for that state and position. No quads, no tint index or a negative colour all give NO_TINT.
     * Any exception also gives NO_TINT and logs once.
     */
    private static int ownTint(ClientLevel level,
                               BlockState st,
                               BlockPos pos, int which) {
        try {
            BakedModel model = Minecraft.m_91087_().m_91289_()
                    .m_110910_(st);
            List<BakedQuad> quads = model.getQuads(st, FACE_ORDER[which],
                    quadRand(pos, which), ModelData.EMPTY, null);
            if (quads == null || quads.isEmpty()) return NO_TINT;
            int idx = -1;
            for (BakedQuad q : quads) {
                if (q.m_111305_() >= 0) {
                    idx = q.m_111305_();
                    break;
                }
            }
            if (idx < 0) return NO_TINT;
            int c = Minecraft.m_91087_().m_91298_()
                    .m_92577_(st, level, pos, idx);
            return c < 0 ? NO_TINT : c & 0xFFFFFF;
        } catch (Throwable t) {
            if (!tintWarned) {
                tintWarned = true;
                ErXiangBo.LOGGER.warn("[二向箔] 读方块染色失败，改用「按群系兜底」", t);
            }
            return NO_TINT;
        }
    }

    private static int biomeTint(ClientLevel level,
                                 BlockState st,
                                 BlockPos pos, int which) {
        try {
            // For this block only the UP face, index 0 in FACE_ORDER, is tinted; its other faces
            // stay white.
            if (st.m_60713_(Blocks.f_50440_)) {
                return which == 0
                        ? BiomeColors.m_108793_(level, pos) & 0xFFFFFF
                        : NO_TINT;
            }
            // These groups tint every face, each through one of three biome colour lookups. Alpha
            // bits are masked off, matching ownTint.
            if (st.m_60713_(Blocks.f_50034_) || st.m_60713_(Blocks.f_50359_)
                    || st.m_60713_(Blocks.f_50035_) || st.m_60713_(Blocks.f_50360_)) {
                return BiomeColors.m_108793_(level, pos) & 0xFFFFFF;
            }
            if (st.m_204336_(BlockTags.f_13035_) || st.m_60713_(Blocks.f_50191_)) {
                return BiomeColors.m_108804_(level, pos) & 0xFFFFFF;
            }
            if (st.m_60713_(Blocks.f_49990_) || st.m_60713_(Blocks.f_50628_)) {
                return BiomeColors.m_108811_(level, pos) & 0xFFFFFF;
            }
            return NO_TINT;
        } catch (Throwable e) {
            return NO_TINT;
        }
    }

    /**
     * Runs once, at arming. It records every non-player, non-foil entity with a texture within
     * maxR horizontally and marks its id as seen. Sorting by distance matches the order in which
     * the wave reaches the cards.
     */
    private static void collectMobs(ClientLevel level, Field f) {
        float R = f.maxR;
        AABB box = new AABB(f.cx - R, level.m_141937_(), f.cz - R,
                f.cx + R, level.m_151558_(), f.cz + R);
        // Only entities in the disc of radius maxR, the one the server flattens, get a card.
        for (Entity e : level.m_45933_((Entity) null, box)) {
            if (e instanceof Player || e instanceof ErXiangBoEntity) continue;
            double dx = e.m_20185_() - f.cx, dz = e.m_20189_() - f.cz;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d > R) continue;
            ResourceLocation tex = textureOf(e);
            if (tex == null || tex.equals(InventoryMenu.f_39692_)) continue;
            f.mobs.add(new MobCard(e.m_20185_(), e.m_20186_() + e.m_20206_() * 0.5,
                    e.m_20189_(), d, tex));
            f.seenIds.add(e.m_19879_());
        }
        f.mobs.sort(Comparator.comparingDouble(m -> m.dist));
    }

    private static ResourceLocation textureOf(Entity e) {
        // Parts of multipart entities get no card.
        if (e instanceof EnderDragonPart || e instanceof PartEntity) {
            return null;
        }
        try {
            EntityRenderer<? super Entity> r =
                    Minecraft.m_91087_().m_91290_().m_114382_(e);
            return r == null ? null : r.m_5478_(e);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Draws one foil's field in the foil renderer's pose; positions are offset from the Field's
     * captured centre.
     */
    public static void render(PoseStack ps, MultiBufferSource buffer,
                              ErXiangBoEntity foil, float partialTick) {
        Field f = FIELDS.get(foil.m_19879_());
        if (f == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;

        float wave = foil.getWaveRadius();
        if (foil.getState() == ErXiangBoEntity.STATE_WAVE) {

            // With spread copies the plane reaches about √copies times farther, so the ring is
            // scaled to match.
            double ringScale = Math.sqrt(Math.max(1, f.copies));
            drawRings(ps, buffer, f, (float) (wave * ringScale));
        }
        // Before arming, only the ring is drawn.
        if (!f.armed) return;

        float alpha = 1f;
        // A smoothstep fade over fadeTicks that starts HOLD_TICKS after the wave ends. Example:
        // linger 60 gives a fade of 40; afterTicks 40 gives p 0.5 and alpha 0.5.
        if (f.waveDone && f.afterTicks > HOLD_TICKS) {
            double p = Mth.m_14008_((f.afterTicks - HOLD_TICKS) / fadeTicks(), 0, 1);
            alpha = (float) (1 - p * p * (3 - 2 * p));
        }
        if (alpha <= 0.01f && f.waveDone) return;

        long now = mc.f_91073_.m_46467_();

        if (!f.cells.isEmpty()) {
            // Uses the first render type while fully opaque and the second while fading, sampling
            // the same atlas as the sprites.
            VertexConsumer vc = buffer.m_6299_(
                    alpha >= 0.999f ? RenderType.m_110458_(InventoryMenu.f_39692_)
                            : RenderType.m_110473_(InventoryMenu.f_39692_));
            for (Cell cell : f.cells) {
                double age = now - cell.born;
                // Staggered copies are not drawn before their start tick.
                if (age < 0) continue;

                // In the first UNFOLD_TICKS, falling cells fly in from their blocks; the others
                // appear already flat.
                if (age < UNFOLD_TICKS) {
                    if (cell.falls) {
                        drawCell(ps, vc, f, cell, 0, age / UNFOLD_TICKS, alpha);
                    } else {
                        drawCell(ps, vc, f, cell, 0, 1.0, alpha);
                    }
                    continue;
                }

                // After the wave ends, age and afterTicks both grow by one per tick, so t stays
                // fixed and the visible layer stops changing.
                double t = age - UNFOLD_TICKS
                        - (f.waveDone ? f.afterTicks : 0);
                if (t < 0) t = 0;
                double holdMul = cell.holdMul;
                double cycle = FLIGHT_CYCLE * holdMul;
                double firstRepeat = (REPEAT_DELAY + cell.seed) * holdMul;
                int layer;
                double p;
                // Layer 0 shows until firstRepeat, and then the layer advances once per cycle up
                // to validLayers − 1. Example: seed 10 and holdMul 1 give firstRepeat 150 and
                // cycle 210, so t = 400 shows layer 2.
                if (t < firstRepeat) {
                    layer = 0;
                    p = 1.0;
                } else {
                    layer = 1 + (int) ((t - firstRepeat) / cycle);
                    layer = Math.min(layer, cell.validLayers - 1);
                    p = 1.0;
                }
                drawCell(ps, vc, f, cell, layer, p, alpha);

                // During the UNFOLD_TICKS before each swap, the next layer flies in over the
                // current one. It stays at full opacity until 70% of the way, then fades out.
                // Example: firstRepeat 150 and cycle 210 give windows [80,150) and [290,360). At t
                // = 100, p2 ≈ 0.29.
                if (cell.falls && !f.waveDone
                        && layer + 1 <= cell.validLayers - 1) {
                    int k = (int) Math.floor((t - firstRepeat + UNFOLD_TICKS)
                            / cycle);
                    double winStart = firstRepeat + k * cycle - UNFOLD_TICKS;
                    if (k >= 0 && t >= winStart && t < winStart + UNFOLD_TICKS) {
                        double p2 = (t - winStart) / UNFOLD_TICKS;
                        float fa = alpha * (float) Math.min(1.0,
                                (1.0 - p2) / 0.30);
                        if (fa > 0.01f) {
                            drawCell(ps, vc, f, cell, layer + 1, p2, fa);
                        }
                    }
                }
            }
        }

        // Cards wait until the wave has reached them. Each falls from its mid-height to just above
        // the plane while turning from upright to flat.
        for (MobCard m : f.mobs) {
            if (m.born == 0L) continue;
            double u = (now - m.born) / UNFOLD_TICKS;
            if (u <= 0) continue;
            double a = Math.min(1.0, u);
            double ease = a * a * (3 - 2 * a);
            double py = Mth.m_14139_(fallEase(a), m.y,
                    f.planeY + PLANE_LIFT + 0.1);
            Quaternionf q = FLAT;
            if (ease < 1.0) q = SCRATCH.identity().slerp(FLAT, (float) ease);
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(m.tex));
            ps.m_85836_();
            ps.m_85837_(m.x - f.cx, py - f.cy, m.z - f.cz);
            ps.m_252781_(q);
            // Full 0..1 UVs, because the card shows the entity's whole texture. quad() keeps only
            // the low 24 bits of the colour, so alpha comes from the argument.
            quad(ps, vc, MOB_CARD, 0, 0, 1, 1, alpha, 0xFFF0F8FF, 15728880);
            ps.m_85849_();
        }

        for (LateCard c : f.lateCards) {
            // Late cards fall over a fixed 20 ticks from when they were found, with no wave
            // gating.
            double a = Math.min(1.0, (now - c.born) / 20.0);
            double ease = a * a * (3 - 2 * a);
            double py = Mth.m_14139_(fallEase(a), c.y,
                    f.planeY + PLANE_LIFT + 0.12);
            Quaternionf q = FLAT;
            if (ease < 1.0) q = SCRATCH.identity().slerp(FLAT, (float) ease);
            VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(c.tex));
            ps.m_85836_();
            ps.m_85837_(c.x - f.cx, py - f.cy, c.z - f.cz);
            ps.m_252781_(q);
            quad(ps, vc, MOB_CARD, 0, 0, 1, 1, alpha, 0xFFF0F8FF, 15728880);
            ps.m_85849_();
        }
    }

    /**
     * Full strength up to radius 40, then fading linearly to 35% at 240. The width is 4.5% of the
     * radius, at least 0.6. Example: radius 140 gives width 6.3 and alpha 0.7 × 0.675 ≈ 0.47.
     */
    private static void drawRings(PoseStack ps, MultiBufferSource buffer, Field f, float radius) {
        if (radius < 0.6f) return;
        float fade = 1f - Mth.m_14036_((radius - 40f) / 200f, 0f, 1f) * 0.65f;
        double w = Math.max(0.6, radius * 0.045);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(RING_TEX));
        emitRing(ps, vc, radius, w, (f.planeY - f.cy) + RING_LIFT, 0.7f * fade);
    }

    /**
     * Smoothstep: 0 maps to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
     */
    private static double fallEase(double a) {
        return a * a * (3 - 2 * a);
    }

    /**
     * Each non-null face moves from the centre of its block side, the block centre plus half the
     * face normal, to its slot on the plane, while turning from FACE_START to FLAT. Example: EAST
     * (i = 5) sits in column 2, row 1. It goes from (srcX + 1, srcY + 0.5, srcZ + 0.5) to (originX
     * + 2.5, planeY + 0.04, originZ + 1.5).
     */
    private static void drawCell(PoseStack ps, VertexConsumer vc, Field f,
                                 Cell cell, int layer, double a, float alpha) {
        a = Mth.m_14008_(a, 0.0, 1.0);
        double ease = fallEase(a);
        TextureAtlasSprite[] sprites = cell.faces[layer];
        int[] tints = cell.tint[layer];
        int srcY = cell.layerY[layer];
        // light is filled with one value for every layer in emit, so each face of a cell gets the
        // same light.
        int light = cell.light[layer];
        for (int i = 0; i < FACE_ORDER.length; i++) {
            TextureAtlasSprite sp = sprites[i];
            if (sp == null) continue;
            Direction d = FACE_ORDER[i];
            int col = i % 3, row = i / 3;

            double fromX = cell.srcX + 0.5 + d.m_122429_() * 0.5;
            double fromY = srcY + 0.5 + d.m_122430_() * 0.5;
            double fromZ = cell.srcZ + 0.5 + d.m_122431_() * 0.5;
            double toX = cell.originX + (col + 0.5) * FACE;
            double toZ = cell.originZ + (row + 0.5) * FACE;
            double toY = f.planeY + PLANE_LIFT;
            double px = Mth.m_14139_(ease, fromX, toX);
            double py = Mth.m_14139_(ease, fromY, toY);
            double pz = Mth.m_14139_(ease, fromZ, toZ);
            Quaternionf q = FLAT;
            if (ease < 1.0) q = SCRATCH.set(FACE_START[i]).slerp(FLAT, (float) ease);
            ps.m_85836_();
            ps.m_85837_(px - f.cx, py - f.cy, pz - f.cz);
            ps.m_252781_(q);
            quad(ps, vc, FACE, sp.m_118409_(), sp.m_118411_(),
                    sp.m_118410_(), sp.m_118412_(), alpha, tints[i], light);
            ps.m_85849_();
        }
    }

    /**
     * Segment count is radius × 6, clamped to 48..192; for example radius 20 gives 120. Each
     * segment is a quad with u from 0 at the inner edge to 1 at the outer edge and v from 0 to 1
     * along the arc. The texture therefore repeats once per segment.
     */
    private static void emitRing(PoseStack ps, VertexConsumer vc, double radius,
                                 double width, double dy, float alpha) {
        int seg = Mth.m_14045_((int) (radius * 6), 48, 192);
        // The inner radius stays positive even when the width is larger than the radius.
        double rIn = Math.max(0.05, radius - width);
        double rOut = radius + width;
        var m = ps.m_85850_().m_252922_();
        int a = (int) (Mth.m_14036_(alpha, 0f, 1f) * 255);
        int cr = 0x96, cg = 0xD2, cb = 0xFF;
        for (int i = 0; i < seg; i++) {
            double a0 = i * (2 * Math.PI) / seg;
            double a1 = (i + 1) * (2 * Math.PI) / seg;
            double in0x = Math.cos(a0) * rIn, in0z = Math.sin(a0) * rIn;
            double in1x = Math.cos(a1) * rIn, in1z = Math.sin(a1) * rIn;
            double ou0x = Math.cos(a0) * rOut, ou0z = Math.sin(a0) * rOut;
            double ou1x = Math.cos(a1) * rOut, ou1z = Math.sin(a1) * rOut;

            ringVertex(vc, m, in0x, in0z, dy, 0, 0, cr, cg, cb, a);
            ringVertex(vc, m, in1x, in1z, dy, 0, 1, cr, cg, cb, a);
            ringVertex(vc, m, ou1x, ou1z, dy, 1, 1, cr, cg, cb, a);
            ringVertex(vc, m, ou0x, ou0z, dy, 1, 0, cr, cg, cb, a);
        }
    }

    /**
     * One ring vertex at height dy with an upward normal and the same light value emit uses for
     * cells.
     */
    private static void ringVertex(VertexConsumer vc, Matrix4f m,
                                   double rx, double rz, double dy,
                                   float u, float v, int r, int g, int b, int a) {
        vc.m_252986_(m, (float) rx, (float) dy, (float) rz)
                .m_6122_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0, 1, 0)
                .m_5752_();
    }

    /**
     * A square of edge size centred on the local origin in the XY plane, facing +Z. v1 is at the
     * bottom edge so textures appear upright. The tint's top byte is ignored, and alpha is clamped
     * to 0..1 before scaling to 0..255.
     */
    private static void quad(PoseStack ps, VertexConsumer vc, float size,
                             float u0, float v0, float u1, float v1,
                             float alpha, int tint, int light) {
        float h = size / 2f;
        int a = (int) (Mth.m_14036_(alpha, 0f, 1f) * 255);
        int r = (tint >> 16) & 0xFF;
        int g = (tint >> 8) & 0xFF;
        int b = tint & 0xFF;
        var m = ps.m_85850_().m_252922_();
        vc.m_252986_(m, -h, -h, 0).m_6122_(r, g, b, a).m_7421_(u0, v1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_5601_(0, 0, 1).m_5752_();
        vc.m_252986_(m, h, -h, 0).m_6122_(r, g, b, a).m_7421_(u1, v1)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_5601_(0, 0, 1).m_5752_();
        vc.m_252986_(m, h, h, 0).m_6122_(r, g, b, a).m_7421_(u1, v0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_5601_(0, 0, 1).m_5752_();
        vc.m_252986_(m, -h, h, 0).m_6122_(r, g, b, a).m_7421_(u0, v0)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light)
                .m_5601_(0, 0, 1).m_5752_();
    }
}
