package org.torrorex.catchMe.listener;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.torrorex.catchMe.region.AreaHandler;

/**
 * <code>PlayerListener</code> hands the player events of the server to the {@link AreaHandler},
 * so players enter and leave the catchable areas.
 */
public class PlayerListener implements Listener {
	@EventHandler
	public void onPlayerMove(PlayerMoveEvent event) {
		AreaHandler.playerCatchingLookup(event);
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		AreaHandler.playerQuitArea(event);
	}
}
