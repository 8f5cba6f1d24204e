// Stand-in for Spout's SpoutManager: not the real API, only what this project calls.
package org.getspout.spoutapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.getspout.spoutapi.player.SpoutPlayer;

public class SpoutManager {
	private static final Map<Player, SpoutPlayer> players = new ConcurrentHashMap<Player, SpoutPlayer>();

	private SpoutManager() {
	}

	public static SpoutPlayer getPlayer(Player player) {
		if(!players.containsKey(player))
			players.put(player, new SpoutPlayer(player));
		return players.get(player);
	}
}
