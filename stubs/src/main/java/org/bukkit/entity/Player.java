// Stand-in for Bukkit's Player: not the real API, only what this project calls, plus the host side:
// moving (the location changes, then PlayerMoveEvent fires) and what the player received, which it
// prints as "[name] text" and keeps for tests.
package org.bukkit.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerMoveEvent;

public class Player implements CommandSender {
	private final Server server;
	private final String name;
	private Location location;
	private final List<String> received = new CopyOnWriteArrayList<String>();

	public Player(Server server, String name, Location location) {
		this.server = server;
		this.name = name;
		this.location = location;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		receive(message);
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	/** Host side. */
	public void move(Location to) {
		location = to;
		server.getPluginManager().callEvent(new PlayerMoveEvent(this));
	}

	/** Host side: chat and notifications both arrive here. */
	public void receive(String text) {
		System.out.println("[" + name + "] " + text);
		received.add(text);
	}

	/** Host side. */
	public List<String> getReceived() {
		return received;
	}
}
