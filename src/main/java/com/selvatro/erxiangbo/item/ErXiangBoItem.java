/*
 * Item that, on use, spawns an ErXiangBoEntity just in front of the player and launches it along
 * the look direction with a small upward lift. It also plays two sounds and takes one from the
 * stack, and its tooltip shows the configured countdown. Spawning, sounds, stack change and the
 * call with 60 all sit behind the level.m_5776_() check, while the hand swing runs either way.
 */
package com.selvatro.erxiangbo.item;

import com.selvatro.erxiangbo.ErXiangBoConfig;
import com.selvatro.erxiangbo.entity.ErXiangBoEntity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * 二相薄 — thrown from the player's eyes as an {@link ErXiangBoEntity}.
 */
public class ErXiangBoItem extends Item {
    public ErXiangBoItem() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.m_5776_()) {
            Vec3 look = player.m_20154_();
            // The spawn point is 0.6 along the look vector from the player, lowered 0.2 from
            // m_20188_(). Looking straight along +x, this gives an x offset of 0.6 and no offset
            // on the other horizontal axis.
            ErXiangBoEntity foil = new ErXiangBoEntity(level,
                    player.m_20185_() + look.f_82479_ * 0.6,
                    player.m_20188_() - 0.2 + look.f_82480_ * 0.6,
                    player.m_20189_() + look.f_82481_ * 0.6);
            // The owner is set before m_7967_ adds the entity, so the foil carries it from the
            // moment it enters the level.
            foil.setOwner(player);
            // Velocity is the look vector times 1.35 with 0.30 added on the middle axis. A level
            // throw along +x starts at (1.35, 0.30, 0), which makes an arc; looking straight down
            // gives (0, -1.05, 0).
            foil.m_20334_(look.f_82479_ * 1.35, look.f_82480_ * 1.35 + 0.30, look.f_82481_ * 1.35);
            level.m_7967_(foil);
            // Both sounds play at the player's position; the second is quieter (0.7) and
            // higher-pitched (1.6) than the first (1.0, 0.65).
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11898_, SoundSource.PLAYERS, 1.0F, 0.65F);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7F, 1.6F);
            // The stack shrinks by one unless the player's m_150110_().f_35937_ flag is set.
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            player.m_36335_().m_41524_(this, 60);
        }
        player.m_21011_(hand, true);
        // The result holder gets the same m_5776_() value that the check above uses.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // The config's countdownSeconds is formatted into the first translation each time the
        // tooltip is built, so the tooltip follows the current setting.
        tip.add(Component.m_237110_("item.erxiangbo.er_xiang_bo.desc.1", ErXiangBoConfig.countdownSeconds()));
        tip.add(Component.m_237115_("item.erxiangbo.er_xiang_bo.desc.2"));
        tip.add(Component.m_237115_("item.erxiangbo.er_xiang_bo.desc.3"));
        tip.add(Component.m_237115_("item.erxiangbo.er_xiang_bo.desc.4"));
        // An empty literal line separates the four description lines from the two quote lines.
        tip.add(Component.m_237113_(""));
        tip.add(Component.m_237115_("item.erxiangbo.er_xiang_bo.quote.1"));
        tip.add(Component.m_237115_("item.erxiangbo.er_xiang_bo.quote.2"));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true for every stack, whatever it contains.
        return true;
    }
}
