// Stand-in for Factions' player registry: not the real API, only what this project calls.
package com.massivecraft.factions;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class FPlayers {
	public static final FPlayers i = new FPlayers();

	private final Map<String, FPlayer> players = new ConcurrentHashMap<String, FPlayer>();

	/** The FPlayer of a player, made on first use; null for a null player. */
	public FPlayer get(Player player) {
		if(player == null)
			return null;
		String key = player.getName().toLowerCase();
		if(!players.containsKey(key))
			players.put(key, new FPlayer(player.getName()));
		return players.get(key);
	}
}
