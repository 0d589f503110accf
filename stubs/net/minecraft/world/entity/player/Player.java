// Stand-in for Minecraft's Player: abilities, item cooldowns, game mode and messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private GameType gameMode = GameType.SURVIVAL;
    /** Every message shown to this player, with whether it went to the action bar. */
    public final List<String> messages = new ArrayList<>();

    public Player(EntityType<? extends Player> type, Level level) { super(type, level, 20.0F); }

    /** A standing player's eyes are 1.62 above the feet. */
    @Override
    public float m_20192_() { return 1.62F; }

    public Abilities m_150110_() { return abilities; }

    public ItemCooldowns m_36335_() { return cooldowns; }

    /** Sets the game mode and the abilities that go with it. */
    public void setGameMode(GameType mode) {
        // Only two abilities change; Minecraft's game types also set flight.
        gameMode = mode;
        abilities.f_35937_ = mode == GameType.CREATIVE;
        abilities.f_35934_ = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
    }

    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }

    @Override
    public boolean m_20147_() { return abilities.f_35934_; }

    public void m_5661_(Component message, boolean actionBar) {
        messages.add((actionBar ? "[action bar] " : "") + message.getString());
    }

    /**
     * A custom name wins here; Minecraft's Player always shows its profile name.
     */
    public Component m_7755_() { return m_7770_() != null ? m_7770_() : Component.m_237113_(name); }

    private String name = "Player";

    public void setName(String name) { this.name = name; }
}
