// Stand-in for Bukkit's static server access: not the real API, only what this project calls.
package org.bukkit;

import java.util.List;

public final class Bukkit {
	private static Server server;

	private Bukkit() {
	}

	/** Host side: the server that the static calls answer for. */
	public static void setServer(Server current) {
		server = current;
	}

	public static Server getServer() {
		return server;
	}

	public static World getWorld(String name) {
		return server.getWorld(name);
	}

	public static List<World> getWorlds() {
		return server.getWorlds();
	}
}
