// Stand-in for Minecraft's ServerPlayer: a player in the server level.
package net.minecraft.server.level;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    /**
     * The game also requires a server and profile.
     */
    public ServerPlayer(EntityType<? extends Player> type, Level level) { super(type, level); }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
}
