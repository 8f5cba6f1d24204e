// Stand-in for WorldGuard's LocalPlayer: not the real API, only what this project calls.
package com.sk89q.worldguard;

import org.bukkit.entity.Player;

public class LocalPlayer {
	private final Player player;

	public LocalPlayer(Player player) {
		this.player = player;
	}

	public String getName() {
		return player.getName();
	}

	/** Host side: the region manager counts the regions at this player's position. */
	public Player getPlayer() {
		return player;
	}
}
