// Stand-in for the host (Minecraft): the server's side of a joined player.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    /** The boss bars this player's client shows. */
    public final Set<ServerBossEvent> bossBars = new LinkedHashSet<>();
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayer(ServerLevel level, String name) { super(level, name); }

    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }
    @Override public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
}
