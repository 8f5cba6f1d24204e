// Stand-in for a Factions player: not the real API, only what this project calls, plus the host
// side setFaction.
package com.massivecraft.factions;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class FPlayer {
	private final String name;
	private Faction faction;

	FPlayer(String name) {
		this.name = name;
	}

	/** Null when the player has no faction. */
	public Faction getFaction() {
		return faction;
	}

	/** The online player, or null. */
	public Player getPlayer() {
		return Bukkit.getServer().getPlayer(name);
	}

	/** Host side: joins a faction (null leaves it). */
	public void setFaction(Faction joined) {
		if(faction != null)
			faction.members.remove(this);
		faction = joined;
		if(joined != null)
			joined.members.add(this);
	}
}
