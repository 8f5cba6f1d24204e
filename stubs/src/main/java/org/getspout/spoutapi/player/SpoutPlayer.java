// Stand-in for Spout's SpoutPlayer: not the real API, only what this project calls, plus the host
// side: whether the player uses the Spoutcraft client. A notification reaches the player marked as one.
package org.getspout.spoutapi.player;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class SpoutPlayer {
	private final Player player;
	private boolean spoutCraftEnabled;

	public SpoutPlayer(Player player) {
		this.player = player;
	}

	public boolean isSpoutCraftEnabled() {
		return spoutCraftEnabled;
	}

	/** Host side. */
	public void setSpoutCraftEnabled(boolean enabled) {
		spoutCraftEnabled = enabled;
	}

	public void sendNotification(String title, String message, Material material) {
		player.receive("[notification " + material + "] " + title + " | " + message);
	}
}
